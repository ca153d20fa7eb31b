package dataSet.common;

import common.enums.CDPPPatterns;

import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPDateTypeEnum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Convert standard dates between each supported format.
 */
public final class CDPPDateConverter {

    // Delta unix = 1970/01/01 format milli(OK)
    public static final long DELTA_UNIX = -631152000000L;
    // CDF Epoch: écart en millisecondes entre l'origine CDF (an 0) et 1950
    public static final double DELTA_EPOCH_CDF = 61536067200000.;
    // CDF Epoch 16 : même écart, en secondes
    public static final double DELTA_EPOCH16_CDF = 61536067200.;
    private static final int YEAR_START = 1950;
    private static final int NORMAL_YEAR_DAYS = 365;
    // 0    31  59  90  120 151 181 212 243 273 304 334 365
    private static final int TOTAL_MONTH_DAYS[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    // 31  28  31  30  31  30  31  31  30  31  30  31
    private static final int MONTH_DAYS[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    // les variables d'UTC
    private static final long MS_IN_DAY = 24 * 3600 * 1000; // un jour
    private static final long MS_IN_HOUR = 3600 * 1000; // une heure

    /**
     * Convenience classes to have date parsing common code.
     */
    private static java.util.ArrayList<Integer> mValueList;
    private static CDPPDateTypeEnum mDateType;

    // empêche l'instanciation de cette classe
    private CDPPDateConverter() {
    }

    /**
     * Determines whether{@code year} is leap.
     *
     * @param pYear The year to check.
     *
     * @return Is this year leap ?
     */
    private static boolean isLeap(int pYear) {
        return (pYear % 4 == 0 && pYear % 100 != 0 || pYear % 400 == 0);
    }

    /**
     * Convertit une date en julien (les millisecondes écoulées depuis 1950) en date ISO.
     * Méthode générique, retourne une chaîne en ISO.
     *
     * @param date Julian date to convert.
     * @return ISO date.
     * @throw CDPPDateException Date has an invalid type.
     */
    public static synchronized String julian1950ToISO(CDPPStandardDate date) throws CDPPDateException {
        int year = YEAR_START;
        int month = 1;
        int day = 1;
        int hour = 0;
        int minutes = 0;
        int seconds = 0;
        long ms = 0;
        // récupère le nombre de millisecondes écoulées depuis la date de référence
        long timeInMilli = date.getTimeValue();

        boolean found = false;
        // A date before 1950 first goes back whole years until the remainder is positive.
        while (timeInMilli < 0) {
            year--;
            timeInMilli += MS_IN_DAY * (NORMAL_YEAR_DAYS + (isLeap(year) ? 1 : 0));
        }
        // Strips whole years starting at 1950.
        while ((timeInMilli > 0) && (!found)) {
            int isLeap = (isLeap(year) ? 1 : 0);
            long timeOneYear = MS_IN_DAY * (NORMAL_YEAR_DAYS + isLeap);
            if (timeInMilli >= timeOneYear) {
                timeInMilli -= timeOneYear;
                year++;
            } else {
                found = true;
            }
        }

        // Passe aux mois
        if (isLeap(year)) {
            // MONTH_DAYS is a shared static array that is rewritten here on every call (the
            // method is synchronized), so February is 29 or 28 for the year just found; the month
            // walk below relies on this write happening first.
            MONTH_DAYS[1] = 29;
        } else {
            MONTH_DAYS[1] = 28;
        }

        // Walks whole months off the remainder; e.g. 40 days into a non-leap year leaves month 2
        // with 9 days, so the day becomes 10.
        while (timeInMilli >= (MONTH_DAYS[month - 1] * MS_IN_DAY)) {
            timeInMilli -= (MONTH_DAYS[month - 1] * MS_IN_DAY);
            month++;
        }

        // Récupère le nombre de secondes, puis de minutes ...
        day = (int) (timeInMilli / MS_IN_DAY);
        day++;
        timeInMilli %= MS_IN_DAY;
        hour = (int) (timeInMilli / MS_IN_HOUR);
        timeInMilli %= MS_IN_HOUR;
        minutes = (int) (timeInMilli / (60 * 1000));
        timeInMilli %= (60 * 1000);
        seconds = (int) (timeInMilli / 1000);
        timeInMilli %= 1000;
        ms = timeInMilli;

        // La date est candidate, on vérifie...
        checkDate(year, month, day, hour, minutes, seconds);
        String result = String.format("%04d-%02d-%02dT%02d:%02d:%02d.%03d", year, month, day, hour, minutes, seconds, ms);
        //Ajout des microsecondes et nanosecondes
        if (!date.getType().equals(CDPPDateTypeEnum.MILLI)) {
            // Pads the sub-millisecond part to ordinal*3 digits; with MICRO at ordinal 1 this
            // appends 3 digits, with NANO at ordinal 2 it appends 6, matching the digit count that
            // extractTime uses to pick the type.
            String format = "%0" + String.valueOf(date.getType().ordinal() * 3) + "dZ";
            result += String.format(format, date.getPreciseValue());
        } else {
            result += 'Z';
        }
        return result;

    }

    /**
     * Convertit une date en julien (les millisecondes écoulées depuis 1950) en date double digit.
     * Méthode générique, retourne une chaîne en AAAA jjj hh mm ss mmm.
     *
     * @param date Julian date to convert.
     * @return double digit day of year date.
     * @throw CDPPDateException Date has an invalid type.
     */
    public static synchronized String julian1950ToDD(CDPPStandardDate date) throws CDPPDateException {
        int year = YEAR_START;
        int month = 1; // janvier n'ayant que 31 jours, c'est bon
        int day = 1;
        int hour = 0;
        int minutes = 0;
        int seconds = 0;
        long ms = 0;
        // récupère le nombre de millisecondes écoulées depuis la date de référence
        long timeInMilli = date.getTimeValue();

        boolean found = false;
        while (timeInMilli < 0) {
            year--;
            timeInMilli += MS_IN_DAY * (NORMAL_YEAR_DAYS + (isLeap(year) ? 1 : 0));
        }
        while ((timeInMilli > 0) && (!found)) {
            int isLeap = (isLeap(year) ? 1 : 0);
            long timeOneYear = MS_IN_DAY * (NORMAL_YEAR_DAYS + isLeap);
            if (timeInMilli >= timeOneYear) {
                timeInMilli -= timeOneYear;
                year++;
            } else {
                found = true;
            }
        }

        // Passe aux mois
        if (isLeap(year)) {
            MONTH_DAYS[1] = 29;
        } else {
            MONTH_DAYS[1] = 28;
        }

        // Same month walk as the ISO version, and it depends on MONTH_DAYS[1] being set just above
        // for this year.
        while (timeInMilli >= (MONTH_DAYS[month - 1] * MS_IN_DAY)) {
            timeInMilli -= (MONTH_DAYS[month - 1] * MS_IN_DAY);
            month++;
        }

        // Récupère le nombre de secondes, puis de minutes ...
        day = (int) (timeInMilli / MS_IN_DAY);
        day++;
        timeInMilli %= MS_IN_DAY;
        hour = (int) (timeInMilli / MS_IN_HOUR);
        timeInMilli %= MS_IN_HOUR;
        minutes = (int) (timeInMilli / (60 * 1000));
        timeInMilli %= (60 * 1000);
        seconds = (int) (timeInMilli / 1000);
        timeInMilli %= 1000;
        ms = timeInMilli;

        // La date est candidate, on vérifie...
        checkDate(year, month, day, hour, minutes, seconds);
        // Only the day of year is read from the Calendar, and set() leaves its millisecond field
        // as it was, so that field has no effect here.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day, hour, minutes, seconds);
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        // Calendar's DAY_OF_YEAR starts at 1, so subtracting 1 gives a zero-based day; 1 January
        // prints as 000.
        return String.format("%04d%03d%02d%02d%02d%03d", year, dayOfYear - 1, hour, minutes, seconds, ms);
    }

    /**
     * Converts an ISO format date into a CDPPStandardDate one.
     *
     * @param isoDate ISO string formatted date.
     * @return The date as a CDPPStandardDate object.
     * @throws CDPPDateException If decoding of the {@code isoDate} string fails.
     */
    public static synchronized CDPPStandardDate isoToJulian1950(String isoDate) throws CDPPDateException {
        // Parse state lives in static fields that are reset on each call; the method is
        // synchronized so that concurrent calls do not overwrite each other's values.
        mValueList = new ArrayList<Integer>();
        mDateType = CDPPDateTypeEnum.MILLI;
        if (!CDPPPatterns.DATE_ISO.matches(isoDate)) {
            throw new CDPPDateException("error.CDPPISODate");
        }

        // remplace le Z de fin de chaîne par un blanc
        isoDate = isoDate.replace('Z', ' ');
        isoDate = isoDate.trim();

        // Séparation à T
        StringTokenizer tokenizer = new StringTokenizer(isoDate, "T");
        // D'abord la date
        if (tokenizer.hasMoreTokens()) {
            String date = tokenizer.nextToken();
            extractDate(date);
        } // ensuite l'heure
        if (tokenizer.hasMoreTokens()) {
            String heure = tokenizer.nextToken();
            extractTime(heure);
        }
        // A third T-separated token means the input is malformed.
        if (tokenizer.hasMoreTokens()) {
            throw new CDPPDateException("error.CDPPISODate");
        }
        // On calcule les secondes
        long milliTime = computeElapsedSeconds() * 1000;
        // puis on ajoute les ms
        if (mValueList.size() > 6) {
            milliTime += mValueList.get(6).intValue();
        }
        if (mDateType.equals(CDPPDateTypeEnum.MILLI)) {
            return new CDPPStandardDate(milliTime);
        }
        // In this branch index 7 holds the digits after the first three of the fraction, which
        // extractTime adds only when the fraction is longer than 3 digits.
        return new CDPPStandardDate(milliTime, mValueList.get(7), mDateType);
    }

    /**
     * Extract date from a string.
     *
     * @param pDate
     * @throws CDPPDateException
     */
    private static void extractDate(String pDate) throws CDPPDateException {
        String value = "";
        StringTokenizer tokenizer = new StringTokenizer(pDate, "-");
        for (int i = 0; i < 3; i++) {
            if (tokenizer.hasMoreTokens()) {
                value = tokenizer.nextToken();
                mValueList.add(new Integer(value));
            } else {
                throw new CDPPDateException("error.CDPPISODate");
            }
        }
        if (tokenizer.hasMoreTokens()) {
            throw new CDPPDateException("error.CDPPISODate");
        }
    }

    /**
     * Extract time from a string.
     *
     * @param pTime
     * @throws CDPPDateException
     */
    private static void extractTime(String pTime) throws CDPPDateException {
        String value = "";
        StringTokenizer tokenizer = new StringTokenizer(pTime, ":.");
        // on récupère le tokenizer
        for (int i = 0; i < 3; i++) { // Heure : minute : secondes
            if (tokenizer.hasMoreTokens()) {
                value = tokenizer.nextToken();
                mValueList.add(new Integer(value));
            } else {
                throw new CDPPDateException("error.CDPPISODate");
            }
        }

        if (tokenizer.hasMoreTokens()) {
            // On parse un éventuel extra
            String extra = tokenizer.nextToken();
            // Pads a short fraction on the right, so ".5" reads as 500 ms and not 5.
            if (extra.length() < 3) {
                while (extra.length() % 3 != 0) {
                    extra += "0";
                }
            }
            mValueList.add(new Integer(extra.substring(0, 3)));
            //On a lu les millisecond
            if(extra.length() > 3){
                while(extra.length()%3 != 0){
                    extra += "0";
                }
                // CDPPDateTypeEnum.MICRO = 6 chiffres
                // CDPPDateTypeEnum.NANO = 9 chiffres
                mDateType = CDPPDateTypeEnum.values()[(extra.length()/3) - 1];
                mValueList.add(new Integer(extra.substring(3))); // micro-nano
            }
        }
        if (tokenizer.hasMoreTokens()) {
            throw new CDPPDateException("error.CDPPISODate");
        }
    }

    /**
     * Converts ISO date to an int array. Return format is : year, month, day, hour, minutes, seconds, additionnal ms, additionnal
     * micro, additionnal nano, additionnal pico.
     *
     * @param isoDate Date to convert.
     * @return An array of 10 integers with date information.
     * @throws CDPPDateException The ISO format is invalid.
     */
    public static int[] isoToArray(String isoDate) throws CDPPDateException {
        // Séparation à - T : .
        StringTokenizer tokenizer = new StringTokenizer(isoDate, "-T:.Z");
        int[] result = new int[10];
        String token;
        try {
            token = tokenizer.nextToken();
            result[0] = new Integer(token).intValue(); // Annee
            token = tokenizer.nextToken();
            result[1] = new Integer(token).intValue(); // Mois
            token = tokenizer.nextToken();
            result[2] = new Integer(token).intValue(); // Jour
            token = tokenizer.nextToken();
            result[3] = new Integer(token).intValue(); // Heure
            token = tokenizer.nextToken();
            result[4] = new Integer(token).intValue(); // minutes
            token = tokenizer.nextToken();
            result[5] = new Integer(token).intValue(); // secondes
            // The fraction is optional; two zeros appended right-pad a short group of digits, so
            // ".5" gives 500 ms. The array starts zeroed, so the micro, nano and pico fields stay
            // 0 when the fraction is short.
            token = tokenizer.hasMoreTokens() ? tokenizer.nextToken() + "00" : "000";
            result[6] = new Integer(token.substring(0, 3)); // millisecondes
            if(token.length() >= 6)
                result[7] = new Integer(token.substring(3, 6)); // micro
            if(token.length() >= 9)
                result[8] = new Integer(token.substring(6, 9)); // nano
            if(token.length() >= 12)
                result[9] = new Integer(token.substring(9, 12)); // pico
        } catch (NoSuchElementException e) {
            throw new CDPPDateException("error.CDPPISODate");
        }
        return result;
    }

    /**
     * Compute elapsed seconds from date start
     *
     * @return Number of seconds.
     */
    private static long computeElapsedSeconds() throws CDPPDateException {
        int leapYearCount = 0;
        // On compte les années bissextiles
        for (int ii = YEAR_START; ii < mValueList.get(0).intValue(); ii++) {
            if (isLeap(ii)) {
                leapYearCount++;
            }
        }
        // before 1950, the leap days between the year and 1950 are taken off
        for (int ii = mValueList.get(0).intValue(); ii < YEAR_START; ii++) {
            if (isLeap(ii)) {
                leapYearCount--;
            }
        }
        // Validation runs before the month index below, so a month outside 1 to 12 raises the date
        // exception and never an array index error.
        checkDate(mValueList.get(0), mValueList.get(1), mValueList.get(2), mValueList.get(3), mValueList.get(4), mValueList.get(5));
        // Counts days since 1 January 1950; e.g. 1952-03-01 gives 730 plus 0 leap years before
        // 1952, plus 59 for the months and 1 for 1952's 29 February, making 790.
        int dayInYearCount = (NORMAL_YEAR_DAYS * (mValueList.get(0).intValue() - YEAR_START)) + leapYearCount;
        // On s'arrête à la bonne année, maintenant les mois.
        dayInYearCount += TOTAL_MONTH_DAYS[mValueList.get(1) - 1];
        dayInYearCount += mValueList.get(2) - 1;
        // On fait le compte sur l'année
        // Si c'est une année bissextile, et qu'on a passé février, je rajoute le 29 février.
        if (isLeap(mValueList.get(0)) && mValueList.get(1) > 2) {
            dayInYearCount++;
        }
        long ds = (dayInYearCount * 86400L);// on a les jours en secondes
        ds += mValueList.get(3) * 3600;
        ds += mValueList.get(4) * 60;
        ds += mValueList.get(5);
        return ds;
    }

    /**
     * Conversion vers UNIX date, perte de précision à la milliseconde
     *
     * @param date to convert.
     * @return UNIX date.
     */
    public static double toUnix(CDPPStandardDate date) {
        // Divided as a double, so the milliseconds stay as the fraction of a second.
        return ((date.getTimeValue() + DELTA_UNIX) / 1000.);
    }

    /**
     * Conversion à partir d'une UNIX date, perte de précision à la milliseconde
     *
     * @param date UNIX date.
     * @return CDPPStandardDate converted date.
     */
    public static CDPPStandardDate fromUnix(double date) {
        // The multiply comes before the cast, so the milliseconds are kept.
        return new CDPPStandardDate(Math.round(date * 1000) - DELTA_UNIX);
    }

    /**
     * Conversion vers CDF date, perte de précision à la microseconde
     *
     * @param date to convert.
     * @return CDF date.
     */
    public static double toCDF(CDPPStandardDate date) {
        return (date.getTimeValue() + DELTA_EPOCH_CDF);
    }

    /**
     * Conversion à partir d'une CDF date, perte de précision à la microseconde
     *
     * @param date CDF date.
     * @return CDPPStandardDate converted date.
     */
    public static CDPPStandardDate fromCDF(double date) {
        return new CDPPStandardDate((long) date - (long) DELTA_EPOCH_CDF);
    }

    /**
     * Conversion vers CDFEPOCH16 date, perte de précision au picoseconde
     *
     * @param date to convert.
     * @return CDFEPOCH16
     */
    public static double[] toCDF(CDPPStandardDate date, CDPPDateTypeEnum type) {
        long[] struc = new long[2];
        double[] returnStruc = new double[2];
        long dateDouble;
        long femto = 0;

        dateDouble = date.getTimeValue();
        // First element: seconds since the CDF origin, using the 1950 offset in seconds.
        struc[0] = dateDouble / 1000L + (long) (DELTA_EPOCH16_CDF);
        long preciseTime = date.getPreciseValue();
        //Mise à la même area que le pico
        switch(date.getType()){
            case NANO:
                // Scales the precise part to picoseconds so it can be added to the millisecond
                // remainder.
                preciseTime*=1000;
                break;
            case MICRO:
                preciseTime*=1000*1000;
                break;
        }
        // Correction de l'éventuel nombre pico se trouvant dans les ms
        femto = (dateDouble % 1000) * 1000L * 1000L * 1000L;
        //Convert pico to asked type
        struc[1] = preciseTime + femto;
        // Truncates the picosecond part down to the precision that was asked for; PICO keeps every
        // digit.
        switch (type) {
            case NANO:
                struc[1] = struc[1] / (1000L) * 1000L;
                break;
            case MICRO:
                struc[1] = struc[1] / (1000L * 1000L) * 1000L * 1000L;
                break;
            case MILLI:
                struc[1] = struc[1] / (1000L * 1000L * 1000L) * 1000L * 1000L * 1000L;
                break;
        }

        returnStruc[0] = struc[0];
        returnStruc[1] = struc[1];
        return returnStruc;
    }

    /**
     * Conversion à partir d'une CDFEpoch16 date, perte de précision au picoseconde
     *
     * @param date CDF date.
     * @return CDPPStandardDate converted date.
     */
    public static CDPPStandardDate fromCDF(double[] date) {
        long milliDate;
        // date[1] holds the picoseconds within the second: the milliseconds go to the time
        // value, the rest stays as the precise value.
        long pico = (long) date[1];
        milliDate = ((long) date[0] - (long) DELTA_EPOCH16_CDF) * 1000 + pico / (1000L * 1000L * 1000L);
        return new CDPPStandardDate(milliDate, (int) (pico % (1000L * 1000L * 1000L)), CDPPDateTypeEnum.PICO);
    }

    /**
     * Check a date according to its parameters.
     *
     * @param pYear Year field.
     * @param pMonth Month field.
     * @param pDay Day field.
     * @param pHour Hour field.
     * @param pMinutes Minutes field.
     * @param pSeconds Seconds field.
     * @throws CDPPDateException Date fields are out of their respective range.
     */
    public static void checkDate(int pYear, int pMonth, int pDay, int pHour, int pMinutes, int pSeconds) throws CDPPDateException {
        // Despite its name, ok is true when a field is out of range. The day is checked against
        // the length of its month, once the month is known to be valid.
        boolean ok = ((pYear < 1) || (pYear > 9999) || (pMonth < 1) || (pMonth > 12) || // mois
                (pDay < 1) || (pDay > (pMonth == 2 ? (isLeap(pYear) ? 29 : 28) : MONTH_DAYS[pMonth - 1])) || // jours
                (pHour < 0) || (pHour > 23) || // hour
                (pMinutes < 0) || (pMinutes > 59) || // minutes
                (pSeconds < 0) || (pSeconds > 59)); // secondes
        if (ok) {
            throw new CDPPDateException("error.CDPPDateFormat");
        }
    }
}
