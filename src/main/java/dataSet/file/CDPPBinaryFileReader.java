/*
 * Decodes one record per call by walking the metadata groups, each repeated by its repeat count,
 * and the parameters within them. A parameter's element count is fixed in the metadata or, when
 * that throws, computed from the record read so far. Each element is read by its value type in
 * DataInputStream's big-endian form. Reaching the end of the stream anywhere inside a record drops
 * the partial record and returns null.
 */
package dataSet.file;

import common.exceptions.CDPPException;

import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPDateTypeEnum;

import java.io.EOFException;
import java.io.IOException;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.control.CDPPDimensionVariableException;

/**
 * Reader for data sets in binary
 */
public class CDPPBinaryFileReader extends CDPPFileReader
{
	public CDPPBinaryFileReader(CDPPMetaDataManager mdm)
	{
		super(mdm);

		// The stream is created only by open, so readRecord needs open first.
		dis = null;
	}

	@Override
	public final CDPPRecord readRecord() throws IOException, CDPPException
	{
		CDPPRecord record = new CDPPRecord(getMdm());

		try
		{
			int nb = 0;
			int nbRepeat = 0;
			CDPPParam p = null;

			for (CDPPGroupInfo gInfo : getMdm().getGroupsInfo())
			{
				nbRepeat = gInfo.getRepeat();

				for (int i = 0; i < nbRepeat; i++)
				{
					for (CDPPParamInfo pInfo : gInfo.getParamsInfo())
					{
						try
						{
							nb = pInfo.getNbElements();

							p = new CDPPParam(pInfo, nb);
						}
						catch (CDPPDimensionVariableException e)
						{
							p = new CDPPParam(pInfo);

							// Variable counts depend on values already added to the record, so
							// parameters must be read and added in metadata order.
							nb = pInfo.getNbElements(record, i + 1, p);
						}

						for (int j = 0; j < nb; j++)
						{
							switch (pInfo.valueType)
							{
								case CHAR:
									byte[] strBuffer = new byte[pInfo.stringSize];

									dis.readFully(strBuffer);

									p.addValue(new String(strBuffer));
									break;
								case DOUBLE:
									p.addValue(dis.readDouble());
									break;
								case FLOAT:
									p.addValue(dis.readFloat());
									break;
								case INT_64:
									p.addValue(dis.readLong());
									break;
								case INT_32:
									p.addValue(dis.readInt());
									break;
								case INT_16:
									p.addValue(dis.readShort());
									break;
								case INT_8:
									p.addValue(dis.readByte());
									break;
								case ISO_TIME:
									try
									{
										byte[] isoBuffer = new byte[50];

										int idx = 0;
										byte readChar = 0;

										// ISO text has no length prefix: bytes are read through
										// 'Z', which --idx then leaves out. Text over 50 bytes
										// overflows the buffer and is reported as an ISO date
										// error.
										do
										{
											readChar = dis.readByte();
											isoBuffer[idx++] = readChar;
										} while (readChar != 'Z');

										CDPPStandardDate stdDate = CDPPDateConverter.isoToJulian1950(new String(isoBuffer, 0, --idx));

										p.addValue(stdDate);

										if (stdDate.getType() != pInfo.dateType)
											throw new CDPPDateException("error.CDPPTypeDate");
									}
									catch (ArrayIndexOutOfBoundsException e)
									{
										throw new CDPPDateException(e, "error.CDPPISODate");
									}

									break;
								case JULIAN_TIME:
									long timeValue = dis.readLong();
									CDPPStandardDate date = null;

									// MILLI Julian dates take 8 bytes; finer precisions add a
									// 4-byte precise count, 12 bytes in all.
									if (pInfo.dateType == CDPPDateTypeEnum.MILLI)
										date = new CDPPStandardDate(timeValue);
									else
									{
										int preciseValue = dis.readInt();

										date = new CDPPStandardDate(timeValue, preciseValue, pInfo.dateType);
									}

									p.addValue(date);

									break;
								default:
									break;
							}
						}

						record.addParameter(p);
					}
				}
			}
		}
		catch (EOFException e)
		{
			record = null;
		}

		return record;
	}
}
