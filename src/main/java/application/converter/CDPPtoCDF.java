package application.converter;

import application.converter.exceptions.CDPPConverterException;

import dataSet.CDPPDataSet;
import dataSet.common.CDPPDateConverter;
import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;

import gsfc.nssdc.cdf.Attribute;
import gsfc.nssdc.cdf.CDF;
import gsfc.nssdc.cdf.CDFConstants;
import gsfc.nssdc.cdf.CDFException;
import gsfc.nssdc.cdf.Entry;
import gsfc.nssdc.cdf.Variable;

import java.io.File;
import java.util.ArrayList;

import metaData.CDPPMetaDataManager;
import metaData.exceptions.read.CDPPMissingMetaDataException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Classe principale permettant de convertir un fichier CDPP vers un fichier CDF.
 */
public class CDPPtoCDF
	implements CDFConstants
{

	/**
	 * Logger
	 */
	private final static Logger LOGGER = Logger.getLogger(CDPPtoCDF.class);

	/**
	 * Logger de progression
	 */
	private final static Logger PROGRESSIVE_LOGGER = Logger.getLogger("progressiveAppender");

	/**
	 * MetaData
	 */
	private CDPPMetaDataManager mMetaDataManager = null;

	/**
	 * DataSet
	 */
	private CDPPDataSet mDataSet = null;

	/**
	 * Informations sur les paramètres
	 */
	private ArrayList<CDPPParamInfo> mParamsInfo = null;

	/**
	 * Racine
	 */
	private Element mRacine = null;

	/**
	 * Objet CDF contenant les informations du fichier CDF écrit
	 */
	private CDF mCdf = null;

	/**
	 * Tableau des variables écrites pour la conversion
	 */
	private Variable[] mVariables = null;

	/**
	 * Indice de la variable courante à écrire
	 */
	private int mIndiceVar = 0;

	/**
	 * Le programme principal.
	 * 
	 * @param p_Args
	 *              les arguments du programme
	 * @throws CDPPConverterException
	 *              une erreur est survenue
	 */
	public static void main(String[] p_Args)
		throws CDPPConverterException
	{

		// Exactly three positional arguments are expected, in the order XML metadata, data file,
		// output file; extra ones are counted but not stored, so the count check below still fails
		// on them.
		int l_Op = 3;
		int l_Nb = 0;
		String[] l_Fichers = new String[l_Op];
		for (int i = 0; i < p_Args.length; i++)
		{
			// Any argument starting with -v turns on debug, wherever it appears in the list.
			if ((p_Args[i].startsWith("-v")) || (p_Args[i].equals("--verbose")))
			{
				LOGGER.setLevel(Level.DEBUG);
			}
			else
			{
				if (l_Nb < l_Op)
				{
					l_Fichers[l_Nb] = p_Args[i];
				}

				l_Nb++;
			}
		}

		// In debug mode the exception propagates with its stack trace; otherwise only its messages
		// are printed and main returns normally.
		if (l_Nb != l_Op)
		{
			CDPPConverterException l_Exc = new CDPPConverterException("error.CDPPConverter.ToCDFParameters");
			if (LOGGER.isDebugEnabled())
			{
				throw l_Exc;
			}

			l_Exc.printMessages();
			return;
		}

		try
		{
			new CDPPtoCDF(l_Fichers[0], l_Fichers[1], l_Fichers[2]);
		}
		catch (CDPPConverterException l_Exc)
		{
			if (LOGGER.isDebugEnabled())
			{
				throw l_Exc;
			}

			l_Exc.printMessages();
		}
	}

	/**
	 * Constructeur.
	 * 
	 * @param p_XMLFile
	 *              chemin du fichier XML
	 * @param p_DataFile
	 *              chemin des données
	 * @param p_OutputFile
	 *              chemin du fichier de sortie
	 * @throws CDPPConverterException
	 *              une erreur est survenue lors de la conversion
	 */
	public CDPPtoCDF(String p_XMLFile, String p_DataFile, String p_OutputFile)
		throws CDPPConverterException
	{

		if (p_XMLFile == null)
		{
			throw new CDPPConverterException("error.CDPP.XMLFilenameMissing");
		}

		if (p_DataFile == null)
		{
			throw new CDPPConverterException("error.CDPP.DataFilenameMissing");
		}

		if (p_OutputFile == null)
		{
			throw new CDPPConverterException("error.CDPP.OutFilenameMissing");
		}

		// Normalising the names: "a" and "a.xml" both give "a.xml", "d.cfa" or "d.cfb" gives "d",
		// and "out" or "out.cdf" gives "out.cdf".
		String l_XMLFileName = p_XMLFile.replaceFirst("\\.xml$", "") + ".xml";
		String l_DataFileName = p_DataFile.replaceFirst("\\.cf[ab]$", "");
		String l_OutputFileName = p_OutputFile.replaceFirst("\\.cdf$", "") + ".cdf";

		mMetaDataManager = new CDPPMetaDataManager();

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info("Treated files : ");
			LOGGER.info(l_XMLFileName);
			LOGGER.info(l_DataFileName);
			LOGGER.info(l_OutputFileName);
		}
		try
		{
			// On crée les objets
			mMetaDataManager.readMetaData(l_XMLFileName);
			mRacine = mMetaDataManager.getDocument().getDocumentElement();
			if (LOGGER.isTraceEnabled())
			{
				LOGGER.trace(mMetaDataManager.trace(mRacine, 0));
			}

			mDataSet = new CDPPDataSet(mMetaDataManager);
			mDataSet.openFileReader(l_DataFileName);

			mParamsInfo = mMetaDataManager.getParamsInfo();
			// At least one slot per parameter; createParameter fills them in document order and
			// convertData indexes them by the record's parameter position.
			mVariables = new Variable[mParamsInfo.size()];
			// On calcule les tailles maximales
			mDataSet.computeMaxSizes();

			// On détruit le fichier s'il existe
			File l_Cdf = new File(l_OutputFileName);
			// The existing file is removed first so that CDF.create can create the output.
			if (l_Cdf.exists())
			{
				l_Cdf.delete();
			}

			mCdf = CDF.create(l_OutputFileName);
			mCdf.selectReadOnlyMode(CDF.READONLYoff);

			mCdf.setFormat(CDF.SINGLE_FILE);
			mCdf.setMajority(CDF.ROW_MAJOR);
			mCdf.selectNegtoPosfp0(0L);
			mCdf.selectCDFCacheSize(400L);
			mCdf.selectCompressCacheSize(500L);
			mCdf.selectStageCacheSize(600L);

			/*************************************************
			 * On écrit les attributs globaux
			 *************************************************/
			String l_DataSetId = (String) mMetaDataManager.getDataSetValue("DATASET_ID");
			Entry.create(Attribute.create(mCdf, "DATASET_ID", CDF.GLOBAL_SCOPE), 0L, CDF.CDF_CHAR, l_DataSetId);

			String l_DataSetVersion = (String) mMetaDataManager.getDataSetValue("DATASET_VERSION");
			Entry.create(Attribute.create(mCdf, "DATASET_VERSION", CDF.GLOBAL_SCOPE), 1L, CDF.CDF_CHAR, l_DataSetVersion);

			String l_MetaDataVersion = (String) mMetaDataManager.getDataSetValue("METADATA_VERSION");
			Entry.create(Attribute.create(mCdf, "METADATA_VERSION", CDF.GLOBAL_SCOPE), 3L, CDF.CDF_CHAR, l_MetaDataVersion);

			String l_EncodingType = (String) mMetaDataManager.getDataSetValue("ENCODING_TYPE");
			Entry.create(Attribute.create(mCdf, "ENCODING_TYPE", CDF.GLOBAL_SCOPE), 2L, CDF.CDF_CHAR, l_EncodingType);

			// attr optionnel
			try
			{
				Float l_TimeResolution = (Float) mMetaDataManager.getDataSetValue("TIME_RESOLUTION");
				Entry.create(Attribute.create(mCdf, "TIME_RESOLUTION", CDF.GLOBAL_SCOPE), 4L, CDF.CDF_FLOAT, l_TimeResolution);
			}
			// une résolution non numérique (VARIABLE) est omise comme une résolution absente
			catch (CDPPMissingMetaDataException | ClassCastException l_Exc) {}

			// attr optionnel
			try
			{
				Float l_MinTimeResolution = (Float) mMetaDataManager.getDataSetValue("MIN_TIME_RESOLUTION");
				Entry.create(Attribute.create(mCdf, "MIN_TIME_RESOLUTION", CDF.GLOBAL_SCOPE), 5L, CDF.CDF_FLOAT, l_MinTimeResolution);
			}
			catch (CDPPMissingMetaDataException | ClassCastException l_Exc) {}

			// attr optionnel
			try
			{
				Float l_MaxTimeResolution = (Float) mMetaDataManager.getDataSetValue("MAX_TIME_RESOLUTION");
				Entry.create(Attribute.create(mCdf, "MAX_TIME_RESOLUTION", CDF.GLOBAL_SCOPE), 6L, CDF.CDF_FLOAT, l_MaxTimeResolution);
			}
			catch (CDPPMissingMetaDataException | ClassCastException l_Exc) {}

			if (LOGGER.isDebugEnabled())
			{
				LOGGER.trace("Created global attributes.");
			}

			/*************************************************
			 * On itére les paramètres pour écrire les variables et leurs attr
			 *************************************************/
			createParameter(mRacine);

			/*************************************************
			 * On lit les données pour écrire les records
			 *************************************************/
			convertData();

			/*************************************************
			 * On sauvegarde
			 *************************************************/
			mCdf.save();
		}
		catch (Exception l_Exc)
		{
			throw new CDPPConverterException(l_Exc);
		}
		finally
		{
			// Cleanup runs on success and on failure; the CDF is closed before the data file, and
			// each field is set to null so nothing is released twice.
			try
			{
				if (mCdf != null)
				{
					mCdf.close();
					mCdf = null;
				}

				if (mParamsInfo != null)
				{
					mParamsInfo.clear();
					mParamsInfo = null;
				}

				if (mDataSet != null)
				{
					mDataSet.closeFile();
					mDataSet = null;
				}

				mMetaDataManager = null;
			}
			catch (Exception l_Exc)
			{
				throw new CDPPConverterException(l_Exc);
			}
		}
	}

	/**
	 * Cette méthode récursive permet d'écrire les paramètres trouvés dans les
	 * CDPPMetaData.
	 * <p>
	 * Cette méthode appelle {@link #createAttribute(Variable, Node)} qui va
	 * ajouter les attributs au paramètre
	 * 
	 * @param p_Node
	 *              le Node du paramètre s'il y en a un, null sinon
	 * @throws Exception
	 *               une erreur est survenue
	 */
	private void createParameter(Node p_Node)
		throws Exception
	{

		// On s'assure que le Node ne soit pas null
		if (p_Node == null)
		{
			return;
		}

		// On s'assure que le Node soit un Element
		if (p_Node.getNodeType() != Node.ELEMENT_NODE)
		{
			return;
		}

		// Recursion visits the whole tree; each PARAM_METADATA element produces exactly one
		// variable and advances mIndiceVar.
		String l_NodeName = p_Node.getLocalName();

		if ((l_NodeName != null) && (l_NodeName.compareTo("PARAM_METADATA") == 0))
		{

			Node l_ParamNode = null;

			// Node de PARAMETER_ID
			l_ParamNode = ((Element) p_Node).getElementsByTagName("PARAMETER_ID").item(0);

			// Récupération de l'identifiant du paramètre
			l_NodeName = l_ParamNode.getLocalName();
			String l_ParamName = l_ParamNode.getTextContent();

			// -1 marks an unset type; every case of the switch either sets it or throws.
			long l_DataType = -1L;
			long l_NumElements = 0L;
			long l_NumDims = 0L;

			CDPPParamInfo l_ParamInfo = mMetaDataManager.getParamInfo(l_ParamName);

			switch (l_ParamInfo.valueType)
			{
				case CHAR :
					l_DataType = CDF.CDF_CHAR;
					break;
				case DOUBLE :
					l_DataType = CDF.CDF_DOUBLE;
					break;
				case FLOAT :
					l_DataType = CDF.CDF_FLOAT;
					break;
				case INT_8 :
					l_DataType = CDF.CDF_INT1;
					break;
				case INT_16 :
					l_DataType = CDF.CDF_INT2;
					break;
				case INT_32 :
					l_DataType = CDF.CDF_INT4;
					break;
				case INT_64 :
					l_DataType = CDF.CDF_INT4;
					break;
				case ISO_TIME :
				case JULIAN_TIME :
					if (l_ParamInfo.dateType == CDPPDateTypeEnum.MILLI)
					{
						l_DataType = CDF.CDF_EPOCH;
					}
					else
					{
						l_DataType = CDF.CDF_EPOCH16;
					}
					break;
				default :
					throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", l_ParamInfo.valueType);
			}

			// Character parameters are stored as fixed-length strings of stringSize characters;
			// other types have one element per value.
			if (l_DataType == CDF.CDF_CHAR)
			{
				l_NumElements = l_ParamInfo.stringSize;
			}
			else
			{
				l_NumElements = 1;
			}

			// On ignore l_ParamInfo.getNbDims() car le tableau doit toujours
			// être de la taille du maximum
			l_NumDims = l_ParamInfo.getMaxSizes().size();

			long[] l_MaxSize = null;
			long[] l_DimVariance = null;

			// On reserve une dimension pour l'exception INT_64
			if (l_ParamInfo.valueType == CDPPValueTypeEnum.INT_64)
			{
				l_MaxSize = new long[(int) l_NumDims + 1];
				l_DimVariance = new long[(int) l_NumDims + 1];
			}
			else
			{
				l_MaxSize = new long[(int) l_NumDims];
				l_DimVariance = new long[(int) l_NumDims];
			}

			for (int j = 0; j < l_NumDims; j++)
			{
				l_MaxSize[j] = l_ParamInfo.getMaxSizes(j);
				l_DimVariance[j] = CDF.VARY;
			}

			// exception INT_64 : un long est stocké sur 2 int
			if (l_ParamInfo.valueType == CDPPValueTypeEnum.INT_64)
			{
				l_MaxSize[(int) l_NumDims] = 2;
				l_DimVariance[(int) l_NumDims] = CDF.VARY;
				l_NumDims++;
			}
			try
			{
				mVariables[mIndiceVar] = Variable.create(mCdf, l_ParamName, l_DataType, l_NumElements, l_NumDims, l_MaxSize, CDF.VARY, l_DimVariance);

				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Variable '" + l_ParamName + "' created.");
				}
			}
			catch (CDFException l_CDFExc2)
			{
				// On ajoute le nom du paramètre au message d'erreur
				if (l_CDFExc2.getCurrentStatus() == CDF.VAR_EXISTS)
				{
					throw new CDFException(CDFException.getStatusMsg(l_CDFExc2.getCurrentStatus()) + " (" + l_ParamName + ")");
				}
				else
				{
					throw l_CDFExc2;
				}
			}

			// On affecte les attributs à la variable
			createAttribute(mVariables[mIndiceVar], p_Node);

			mIndiceVar++;
		}

		// S'il y a des Node fils, on les crée
		NodeList l_NodeChildren = p_Node.getChildNodes();

		for (int i = 0; i < l_NodeChildren.getLength(); i++)
		{
			createParameter(l_NodeChildren.item(i));
		}
	}

	/**
	 * Cette méthode récursive permet d'écrire les attributs trouvés dans les
	 * CDPPMetaData pour les insérer dans la variable en paramètre.
	 * 
	 * @param p_Node
	 *              l'élément PARAM_METADATA ou un de ses enfants
	 * @param p_Parametre
	 *              la variable associée à cet attribut
	 * @throws Exception
	 *               une erreur est survenue
	 */
	private void createAttribute(Variable p_Parametre, Node p_Node)
		throws Exception
	{

		Attribute l_Attribut = null;

		// On s'assure que le Node ne soit pas null
		if (p_Node == null)
		{
			return;
		}

		// On s'assure que le Node soit un Element
		if (p_Node.getNodeType() != Node.ELEMENT_NODE)
		{
			return;
		}

		String l_NodeName = p_Node.getLocalName();
		String l_NodeValue = p_Node.getTextContent();

		// 1. PARAMETER_ID, ignored
		if ((l_NodeName != null) && (l_NodeName.compareTo("PARAMETER_ID") == 0))
		{
			return;
		}

		// 2. IMPORTED_METADATA, ignored
		if ((l_NodeName != null) && (l_NodeName.compareTo("IMPORTED_METADATA") == 0))
		{
			return;
		}

		// 3. terminal only, with TEXTVALUE
		if ((l_NodeName != null) && (l_NodeValue != null) && (this.isTerminal((Element) p_Node)) && (l_NodeName.compareTo("PARAM_METADATA") != 0))
		{
			try
			{
				l_Attribut = mCdf.getAttribute(l_NodeName);
			}
			catch (CDFException l_CDFExc2)
			{
				// L'attribut n'existe pas encore : on le crée
				if (l_CDFExc2.getCurrentStatus() == CDF.NO_SUCH_ATTR)
				{
					l_Attribut = Attribute.create(mCdf, l_NodeName, CDF.VARIABLE_SCOPE);
					if (LOGGER.isDebugEnabled())
					{
						LOGGER.debug("Attribut '" + l_NodeName + "' created.");
					}
				}
				else
				{
					throw l_CDFExc2;
				}
			}

			p_Parametre.putEntry(l_Attribut, CDF.CDF_CHAR, l_NodeValue);
		}

		// 4. S'il y a des Node fils, on les crée
		NodeList l_NodeChildren = p_Node.getChildNodes();

		for (int i = 0; i < l_NodeChildren.getLength(); i++)
		{
			createAttribute(p_Parametre, l_NodeChildren.item(i));
		}
	}

	/**
	 * Convertit les données CDPPData en fichier CDF (les records).
	 * 
	 * @throws Exception
	 *               une erreur est survenue
	 */
	private void convertData()
		throws Exception
	{

		CDPPRecord l_Record = null;
		Object l_Value = null;
		CDPPParamInfo l_ParamInfo = null;
		long l_IdRec = 0;
		int l_CPTParam = 0;
		int l_Offset = 0;
		String[] l_StringArray = null;
		float[] l_FloatArray = null;
		double[] l_DoubleArray = null;
		byte[] l_Byte8Array = null;
		short[] l_Byte16Array = null;
		int[] l_Byte32Array = null;
		int[][] l_Byte64ToIntArray = null;
		double[] l_ISOArray0 = null;
		double[][] l_ISOArray1 = null;

		// Log
		if (PROGRESSIVE_LOGGER.isInfoEnabled())
		{
			PROGRESSIVE_LOGGER.info("IN PROGRESS : ");
		}

		// On récupère le premier record
		l_Record = mDataSet.getRecord(1);

		// Itération des records
		while (l_Record != null)
		{
			// Log
			if ((LOGGER.isInfoEnabled()) && (l_IdRec % 1000 == 0))
			{
				PROGRESSIVE_LOGGER.info(".");
			}

			l_CPTParam = 0;

			if (LOGGER.isTraceEnabled())
			{
				LOGGER.trace(l_Record.toString());
			}

			// Itération des paramètres
			for (CDPPParam l_Param : l_Record.getParameters())
			{
				l_Value = null;

				// Récupération du ParamInfo du paramètre
				l_ParamInfo = l_Param.getParamInfo();

				// Scalaire ou une dimension de 1
				if (l_ParamInfo.isFixed() && (l_ParamInfo.getNbElements() == 1))
				{
					// Note : une dimension de 1 donne un tableau à une dimension
					// de 1 que l'on peut utiliser comme un scalaire.

					switch (l_ParamInfo.valueType)
					{
						case CHAR :
							// char est une chaine de caractères !
							// ici, on lit un scalaire, mais dans la création de fichier CDF,
							// une colonne est déjà un tableau de char de dimension fixe de déduit
							// de l'information valueType = CHAR && stringSize != null !
							l_Value = l_Param.getValue(0);
							break;
						case DOUBLE :
							l_Value = l_Param.getValue(0);
							break;
						case FLOAT :
							l_Value = l_Param.getValue(0);
							break;
						case INT_8 :
							l_Value = l_Param.getValue(0);
							break;
						case INT_16 :
							l_Value = l_Param.getValue(0);
							break;
						case INT_32 :
							l_Value = l_Param.getValue(0);
							break;
						case INT_64 :
							l_Value = (Long) l_Param.getValue(0);
							int[] l_INT_64Array = new int[2];
							// The long is split into its high and low 32 bits; for example,
							// 4294967298 gives high 1 and low 2.
							l_INT_64Array[0] = (int) ((long)l_Value >> 32); //high int
							l_INT_64Array[1] = (int) ((long)l_Value & 0xFFFFFFFF); //low int
							l_Value = l_INT_64Array;
							break;
						case ISO_TIME :
						case JULIAN_TIME :
							CDPPStandardDate l_Date = (CDPPStandardDate) l_Param.getValue(0);
							if (LOGGER.isTraceEnabled())
							{
								LOGGER.trace(l_Date.toIso());
							}
							if (l_Date.getType() == CDPPDateTypeEnum.MILLI)
							{
								l_Value = CDPPDateConverter.toCDF(l_Date);
							}
							else
							{
								l_Value = CDPPDateConverter.toCDF(l_Date, CDPPDateTypeEnum.PICO);
							}
							break;
						default :
							throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", l_ParamInfo.valueType);
					}
				}
				else
				{
					// Allocation des tableaux
					switch (l_ParamInfo.valueType)
					{
						// Arrays are allocated anew for every parameter of every record, so cells
						// the data does not fill keep their default value, zero or null.
						case CHAR :
							l_StringArray = new String[l_ParamInfo.getNbMaxElements()];
							break;
						case DOUBLE :
							l_DoubleArray = new double[l_ParamInfo.getNbMaxElements()];
							break;
						case FLOAT :
							l_FloatArray = new float[l_ParamInfo.getNbMaxElements()];
							break;
						case INT_8 :
							l_Byte8Array = new byte[l_ParamInfo.getNbMaxElements()];
							break;
						case INT_16 :
							l_Byte16Array = new short[l_ParamInfo.getNbMaxElements()];
							break;
						case INT_32 :
							l_Byte32Array = new int[l_ParamInfo.getNbMaxElements()];
							break;
						case INT_64 :
							l_Byte64ToIntArray = new int[l_ParamInfo.getNbMaxElements()][2];
							break;
						case ISO_TIME :
						case JULIAN_TIME :
							if (l_ParamInfo.dateType == CDPPDateTypeEnum.MILLI)
							{
								l_ISOArray0 = new double[l_ParamInfo.getNbMaxElements()];
							}
							else
							{
								l_ISOArray1 = new double[l_ParamInfo.getNbMaxElements()][2];
							}
							break;
						default :
							throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", l_ParamInfo.valueType);
					}

					// Initialisation des données pour itérer sur les élements
					// du paramètre qui est un tableau multi-dimensionnel
					int l_NbDims = l_Param.getNbDims();
					// l_Indices walks the actual sizes of this record in row-major order, while
					// l_Offset is the position in the array sized by the maxima.
					int[] l_Indices = new int[l_NbDims];
					int l_i = 0;

					l_Offset = 0;
					int l_Test = 1;

					for (l_i = 0; l_i < l_Param.getNbElts(); l_i++)
					{
						l_Test = 1;
						// When an index passes its actual size, it wraps and the next outer index
						// advances; the offset then skips the unused tail of that dimension,
						// weighted by the product of the inner maxima in l_Test. With max sizes
						// [3,4] and actual sizes [2,3], values land at offsets 0,1,2, then 4,5,6,
						// leaving offset 3 as padding.
						for (int j = l_NbDims - 1; j >= 0; j--)
						{
							if (l_Indices[j] >= l_Param.getSize(j))
							{
								l_Indices[j] = 0;
								l_Indices[j - 1]++;
								l_Offset += (l_ParamInfo.getMaxSizes(j) - l_Param.getSize(j)) * l_Test;
								l_Test *= l_ParamInfo.getMaxSizes(j);
							}
							else
							{
								break;
							}
						}

						// Affectation selon le type
						switch (l_ParamInfo.valueType)
						{
							case CHAR :
								l_StringArray[l_Offset] = (String) l_Param.getValue(l_i);
								l_Value = l_StringArray;
								break;
							case DOUBLE :
								l_DoubleArray[l_Offset] = (Double) l_Param.getValue(l_i);
								l_Value = l_DoubleArray;
								break;
							case FLOAT :
								l_FloatArray[l_Offset] = (Float) l_Param.getValue(l_i);
								l_Value = l_FloatArray;
								break;
							case INT_16 :
								l_Byte16Array[l_Offset] = (Short) l_Param.getValue(l_i);
								l_Value = l_Byte16Array;
								break;
							case INT_32 :
								l_Byte32Array[l_Offset] = (Integer) l_Param.getValue(l_i);
								l_Value = l_Byte32Array;
								break;
							case INT_64 :
								int[] l_ValueInt64 = new int[2];
								long l_INT_64 = (Long) (l_Param.getValue(l_i));
								l_ValueInt64[0] = (int) (l_INT_64 >> 32); //high int
								l_ValueInt64[1] = (int) (l_INT_64 & 0xFFFFFFFF); //low int
								l_Byte64ToIntArray[l_Offset] = l_ValueInt64;
								l_Value = l_Byte64ToIntArray;
								break;
							case INT_8 :
								l_Byte8Array[l_Offset] = (Byte) l_Param.getValue(l_i);
								l_Value = l_Byte8Array;
								break;
							case ISO_TIME :
							case JULIAN_TIME :
								CDPPStandardDate l_Date = (CDPPStandardDate) l_Param.getValue(l_i);
								if (l_Date.getType() == CDPPDateTypeEnum.MILLI)
								{
									l_ISOArray0[l_Offset] = CDPPDateConverter.toCDF(l_Date);
									l_Value = l_ISOArray0;
								}
								else
								{
									l_ISOArray1[l_Offset] = CDPPDateConverter.toCDF(l_Date, CDPPDateTypeEnum.PICO);
									l_Value = l_ISOArray1;
								}
								break;
							default :
								throw new CDPPConverterException("error.CDPPConverter.IncompatibleType", l_ParamInfo.valueType);
						}

						// After each value, the innermost index and the flat offset both advance
						// by one; the wrap check at the top of the next iteration fixes them when
						// a row ends.
						l_Indices[l_NbDims - 1]++;
						l_Offset++;
					}
				}

				// On écrit l'enregistrement dans le fichier
				if (l_Value != null)
				{
					// l_CPTParam must follow the same order as mVariables, since the parameter
					// position is the only link between the data and the variable.
					mVariables[l_CPTParam].putRecord(l_IdRec, l_Value);
				}

				// On incrémente l'indice du paramètre
				l_CPTParam++;
			}

			// On récupère le prochain record
			l_Record = mDataSet.getNextRecord();
			l_IdRec++;
		}

		// Log
		if (PROGRESSIVE_LOGGER.isInfoEnabled())
		{
			PROGRESSIVE_LOGGER.info("\n");
		}

		if (LOGGER.isInfoEnabled())
		{
			LOGGER.info("Number of treated records = " + l_IdRec);
		}
	}

	/**
	 * Indique si le Node n'a aucun élément fils.
	 * 
	 * @param p_Node
	 *              le Node à tester
	 * @return true si aucun fils n'est un Element
	 */
	private boolean isTerminal(Node p_Node)
	{
		NodeList l_Children = p_Node.getChildNodes();

		for (int i = 0; i < l_Children.getLength(); i++)
		{
			// Text, comment and attribute nodes do not count, so an element holding only text is
			// terminal.
			if (l_Children.item(i) instanceof Element)
				return false;
		}

		return true;
	}
}
