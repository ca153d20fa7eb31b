/*
 * Represents an instant as a whole time value plus a count below one unit, whose scale is set by a
 * precision type, and converts between that form and text. Parsing reads either the plain numeric
 * form with up to nine fraction digits or, failing that, hands the text to CDPPDateConverter's ISO
 * conversion. toString, toAscii, toIso and toDD go the other way. Comparison and differences use
 * the time value first and the precise count second.
 */
package dataSet.common;

import common.enums.CDPPPatterns;

import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPDateTypeEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;

public class CDPPStandardDate implements Comparable<CDPPStandardDate>
{
	private Long mTime				= null;
	/**
	 * Fraction of one time unit: thousandths for MICRO, millionths for NANO, billionths for PICO,
	 * and always 0 for MILLI.
	 */
	private Integer mPrecise 		= null;
	private CDPPDateTypeEnum mType	= null;

	public CDPPStandardDate()
	{
		mTime = new Long(0);
		mPrecise = new Integer(0);
		mType = CDPPDateTypeEnum.MILLI;
	}
	
	public CDPPStandardDate(String date) throws CDPPDateException
	{
		Long time 				= null;
		Integer precise 		= null;
		CDPPDateTypeEnum type 	= null;
		CDPPStandardDate d 		= null;
		int nbDigit 			= 0;

		Matcher m = CDPPPatterns.DATE_CDPP.matcher(date);
		if (m.matches())
		{
			time = Long.valueOf(m.group(1));

			precise = 0;

			if (m.group(3) != null)
			{
				nbDigit = m.group(3).length();

				// right-padded to the width of its type: ".5" is 500 microseconds; more than 9
				// digits are dropped
				if (nbDigit <= 9)
					precise = Integer.valueOf(m.group(3)) * (int) Math.pow(10, (3 - nbDigit % 3) % 3);
			}

			// The fraction digit count picks the precision. For example "100.1234" has 4 digits,
			// so it is NANO with precise 1234 * 10^2 = 123400. No fraction, or more than nine
			// digits, gives MILLI with precise 0.
			if (nbDigit > 0 && nbDigit <= 3)
			{
				type = CDPPDateTypeEnum.MICRO;

				d = new CDPPStandardDate(time.longValue(), precise.intValue(), type);
			}
			else if (nbDigit > 3 && nbDigit <= 6)
			{
				type = CDPPDateTypeEnum.NANO;

				d = new CDPPStandardDate(time.longValue(), precise.intValue(), type);
			}
			else if (nbDigit > 6 && nbDigit <= 9)
			{
				type = CDPPDateTypeEnum.PICO;

				d = new CDPPStandardDate(time.longValue(), precise.intValue(), type);
			}
			else
			{
				type = CDPPDateTypeEnum.MILLI;

				d = new CDPPStandardDate(time.longValue(), 0, type);
			}
		}
		else
			d = CDPPDateConverter.isoToJulian1950(date);

		mTime = d.getTimeValue();
		mPrecise = d.getPreciseValue();
		mType = d.getType();
	}

	public CDPPStandardDate(long timeValue, int preciseValue, CDPPDateTypeEnum type)
	{
		mTime = timeValue;
		mType = type;

		// MILLI dates carry no fraction, so the given precise value is dropped.
		if (mType == CDPPDateTypeEnum.MILLI)
			mPrecise = Integer.valueOf(0);
		else
			mPrecise = preciseValue;
	}

	public CDPPStandardDate(long timeValue)
	{
		mTime = timeValue;
		mPrecise = new Integer(0);
		mType = CDPPDateTypeEnum.MILLI;
	}

	public final void setTimeValue(long timeValue)
	{
		mTime = timeValue;
	}

	public final void setPreciseValue(int preciseValue)
	{
		// Ignored for MILLI, so the precise count there stays 0.
		if (!mType.equals(CDPPDateTypeEnum.MILLI))
			mPrecise = preciseValue;
	}

	public final long getTimeValue()
	{
		return mTime.longValue();
	}

	public final int getPreciseValue()
	{
		return mPrecise.intValue();
	}

	public final CDPPDateTypeEnum getType()
	{
		return mType;
	}

	public final void setType(CDPPDateTypeEnum type)
	{
		CDPPDateTypeEnum oldType = mType;

		mType = type;

		// convert the precise value from the previous precision to the new one
		switch (oldType)
		{
			// Coming from MILLI the count is already 0 and stays 0 whatever the new type.
			case MILLI:
				break;
			case MICRO:
				switch (type)
				{
					case NANO:
						mPrecise *= 1000;
						break;
					case PICO:
						mPrecise *= 1000000;
						break;
					case MILLI:
						mPrecise = 0;
						break;
				}
				break;

			case NANO:
				switch (type)
				{
					case MICRO:
						// Going to a coarser type truncates: NANO 123456 becomes MICRO 123.
						mPrecise /= 1000;
						break;
					case PICO:
						mPrecise *= 1000;
						break;
					case MILLI:
						mPrecise = 0;
						break;
				}
				break;

			case PICO:
				switch (type)
				{
					case MICRO:
						mPrecise /= 1000000;
						break;
					case NANO:
						mPrecise /= 1000;
						break;
					case MILLI:
						mPrecise = 0;
						break;
				}
				break;
		}
	}

	public final CDPPStandardDate getAbsoluteDifference(CDPPStandardDate d) throws CDPPDateException
	{
		// The difference is d minus this, made non-negative below. MICRO example: this 7.100 and d
		// 5.900 give t -2, p 800. Flipping gives t 2, p -800, and borrowing one unit gives t 1, p
		// 200, that is 1.200.
		long t = d.mTime - mTime;
		int p = d.mPrecise - mPrecise;

		if (d.mType != mType)
			throw new CDPPDateException("error.CDPPTypeDate");
		else if (t == 0 && p < 0)
			p *= -1;

		if (t < 0)
		{
			t *= -1;
			p *= -1;
		}

		// A negative fraction borrows one whole unit from t by adding the full fraction range of
		// the type.
		if (mType != CDPPDateTypeEnum.MILLI && p < 0)
		{
			switch (mType)
			{
				case MICRO:
					p += 1000;
					break;
				case NANO:
					p += 1000000;
					break;
				case PICO:
					p += 1000000000;
					break;
			}

			t--;
		}

		return new CDPPStandardDate(t, p, mType);
	}

	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is CDPPStandardDate. Equality is compareTo's, which works across precision
	 * types.
	 */
	public final boolean equals(CDPPStandardDate d)
	{
		return compareTo(d) == 0;
	}

	public final boolean isBefore(CDPPStandardDate d)
	{
		return compareTo(d) < 0;
	}

	public final boolean isAfter(CDPPStandardDate d)
	{
		return compareTo(d) > 0;
	}

	@Override
	public final int compareTo(CDPPStandardDate d)
	{
		int result = 0;
		int precise1 = 0;
		int precise2 = 0;

		if (d == this)
			return 0;
		else if (mTime < d.mTime)
			return -1;
		else if (mTime > d.mTime)
			return 1;
		else
		{
			precise1 = mPrecise.intValue();
			precise2 = d.mPrecise.intValue();

			// The coarser count is multiplied up to the finer type. MICRO 500 against NANO 500000
			// becomes 500000 against 500000, so the two compare equal. MILLI counts are 0 and need
			// no scaling.
			switch (mType)
			{
				case MILLI:
					break;
				case MICRO:
					switch (d.mType)
					{
						case NANO:
							precise1 *= 1000;
							break;
						case PICO:
							precise1 *= 1000000;
							break;
						default:
							break;
					}
					break;
				case NANO:
					switch (d.mType)
					{
						case PICO:
							precise1 *= 1000;
							break;
						case MICRO:
							precise2 *= 1000;
							break;
						default:
							break;
					}
					break;
				case PICO:
					switch (d.mType)
					{
						case NANO:
							precise2 *= 1000;
							break;
						case MICRO:
							precise2 *= 1000000;
							break;
						default:
							break;
					}
					break;
			}

			if (precise1 < precise2)
				return -1;
			else if (precise1 > precise2)
				return 1;
		}

		return result;
	}

	public final int getClosestDate(CDPPStandardDate d1, CDPPStandardDate d2) throws CDPPDateException
	{
		// 0: both dates are equal, 1: closer to d1, 2: otherwise
		int result = 2;

		if (d1.equals(d2))
			result = 0;
		else
		{
			// Both dates must share this date's type or getAbsoluteDifference throws. Equal
			// distances leave the result at 2.
			CDPPStandardDate td1 = getAbsoluteDifference(d1);
			CDPPStandardDate td2 = getAbsoluteDifference(d2);

			if (td1.isBefore(td2))
				result = 1;
		}

		return result;
	}

	@Override
	public final String toString()
	{
		StringBuilder s = new StringBuilder(30);

		s.append(mTime);

		String strPrecise = mPrecise.toString();

		if (!mType.equals(CDPPDateTypeEnum.MILLI))
		{
			s.append('.');

			// The fraction is zero-padded to three digits per precision step: time 42, MICRO,
			// precise 5 prints "42.005ms".
			int nbZeros = mType.ordinal() * 3;

			for (int i = strPrecise.length(); i < nbZeros; i++)
				s.append('0');

			s.append(strPrecise);
		}

		s.append("ms");

		return s.toString();
	}

	public final String toAscii()
	{
		StringBuilder s = new StringBuilder(mTime.toString());

		if (!mType.equals(CDPPDateTypeEnum.MILLI))
		{
			StringBuilder f = new StringBuilder(10);

			// Builds a zero-padded format such as ".%06d" for NANO, giving the same digits as
			// toString without the suffix.
			f.append(".%0").append(String.valueOf(mType.ordinal() * 3)).append('d');

			s.append(String.format(f.toString(), mPrecise));
		}

		return s.toString();
	}

	public final String toIso() throws CDPPDateException
	{
		return CDPPDateConverter.julian1950ToISO(this);
	}

	public final String toDD() throws CDPPDateException
	{
		return CDPPDateConverter.julian1950ToDD(this);
	}
	
	public static final CDPPStandardDate now() throws CDPPDateException
	{
		// The current time is formatted in the default time zone and reparsed by the string
		// constructor, so it goes through the same conversion as any text input.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		
		Date d = new Date();
		
        return new CDPPStandardDate(sdf.format(d));
	}
}
