package metaData;

import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;

import dataSet.common.CDPPStandardDate;
import dataSet.enums.CDPPValueTypeEnum;

/**
 * This class is the POJO (Plain Old Java Object) for the information related to the constant/metadata items.
 */
public class CDPPConstantItem
{
  /**
   * a value of the valueType enum
   */
  private CDPPValueTypeEnum valueType = null;

  /**
   * item identifier
   */
  private String id = null;

  /**
   * Short description of the item
   */
  private String shortDescription = null;

  /**
   * List of values
   */
  private Object values[] = null;

  /**
   * Caveats of the item
   */
  private String caveats = null;

  /**
   * Minus delta value
   */
  private Float[] deltaMinus = null;

  /**
   * Plus delta value
   */
  private Float[] deltaPlus = null;

  /**
   * Start date, valid time is included. eg, date >= start.getStandardDate();
   */
  private CDPPStandardDate startDate = null;

  /**
   * Stop date, invalid time is included. eg, date < stop.getStandardDate();
   */
  private CDPPStandardDate stopDate = null;

  /**
   * normal constructor.
   * 
   * @param id
   *          identifier of the item
   * @param valueType
   *          value type of the item
   * 
   * @throws CDPPException
   */
  public CDPPConstantItem(String id, CDPPValueTypeEnum valueType) throws CDPPException
  {
    this.id = id;
    this.valueType = valueType;
  }

  /**
   * it is the getter of Constant Item Information
   * 
   * @return id of the item
   */
  final public String getId()
  {
    return id;
  }

  /**
   * it is the getter of valueType
   * 
   * @return CDPPValueTypeEnum
   */
  final public CDPPValueTypeEnum getValueType()
  {
    return valueType;
  }

  /**
   * it is the setter function of caveats.
   * 
   * @param caveats
   *          the value to set
   */
  final public void setCaveats(String caveats)
  {
    this.caveats = caveats;
  }

  /**
   * it is the getter function of caveats.
   * 
   * @return caveats
   */
  final public String getCaveats()
  {
    return caveats;
  }

  /**
   * To set String data of deltaMinus
   * 
   * @param old_dmString
   * 
   * @throws CDPPException
   */
  final public void setDeltaMinus(String old_dmString) throws CDPPException
  {
    this.setDeltaMinus(old_dmString, null);
  }

  /**
   * To set String data of deltaMinus
   * 
   * @param old_dmString
   * @param sep
   *          the separator (if null default one)
   * 
   * @throws CDPPException
   */
  final public void setDeltaMinus(String old_dmString, String sep) throws CDPPException
  {
    // Null or empty input leaves the current deltas unchanged instead of clearing them.
    if ((old_dmString == null) || (old_dmString.length() == 0))
    {
      return;
    }
    Float[] fltArray;
    try
    {
      String[] strArray;
      if (sep != null)
      {
        // The given separator is treated as a regular expression by String.split.
        strArray = old_dmString.split(sep);
      }
      else
      {
        strArray = CDPPPatterns.SEPARATOR.split(old_dmString);
      }
      fltArray = new Float[strArray.length];
      for (int i = 0; i < strArray.length; i++)
      {
        fltArray[i] = new Float(strArray[i]);
      }
      setDeltaMinus(fltArray);
    }
    catch (Exception e)
    {
      // Every parse failure, including a length mismatch, is wrapped with the original string.
      throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT.toString(),
          old_dmString);
    }
  }

  final public void setDeltaMinus(float[] dmFloatArray) throws CDPPException
  {
    Float[] fArray = new Float[dmFloatArray.length];
    for (int i = 0; i < dmFloatArray.length; i++)
    {
      fArray[i] = new Float(dmFloatArray[i]);
    }
    setDeltaMinus(fArray);
  }

  /**
   * it is setter method of the deltaMinus
   * 
   * @param deltaMinus
   *          the deltaMinus to set
   * 
   * @throws CDPPException
   */
  final public void setDeltaMinus(Float[] deltaMinus) throws CDPPException
  {
    // A single delta is valid for every value; otherwise its length must match the values. The
    // check is skipped while values are not yet set, and setValues checks it again later.
    if ((deltaMinus != null) && (deltaMinus.length != 1) && (this.values != null) && (deltaMinus.length != this.values.length))
    {
      throw new CDPPException("error.CDPP.InvalidDeltaItemBloc");
    }
    this.deltaMinus = deltaMinus;
  }

  /**
   * To set the deltaPlus data
   * 
   * @param old_dpString
   * 
   * @throws CDPPException
   */
  final public void setDeltaPlus(String old_dpString) throws CDPPException
  {
    this.setDeltaPlus(old_dpString, null);
  }

  /**
   * To set the deltaPlus data
   * 
   * @param old_dpString
   * @param sep
   *          the separator (if null default one)
   * 
   * @throws CDPPException
   */
  final public void setDeltaPlus(String old_dpString, String sep) throws CDPPException
  {
    if ((old_dpString == null) || (old_dpString.length() == 0))
    {
      return;
    }
    Float[] fltArray;
    try
    {
      String[] strArray;
      if (sep != null)
      {
        strArray = old_dpString.split(sep);
      }
      else
      {
        strArray = CDPPPatterns.SEPARATOR.split(old_dpString);
      }
      fltArray = new Float[strArray.length];
      for (int i = 0; i < strArray.length; i++)
      {
        fltArray[i] = new Float(strArray[i]);
      }
      setDeltaPlus(fltArray);
    }
    catch (Exception e)
    {
      throw new CDPPException(e, "error.CDPPInvalidValues", CDPPValueTypeEnum.FLOAT.toString(),
          old_dpString);
    }
  }

  final public void setDeltaPlus(float[] dpFloatArray) throws CDPPException
  {
    Float[] fArray = new Float[dpFloatArray.length];
    for (int i = 0; i < dpFloatArray.length; i++)
    {
      fArray[i] = new Float(dpFloatArray[i]);
    }
    setDeltaPlus(fArray);
  }

  /**
   * it is setter method of the deltaPlus data
   * 
   * @param deltaPlus
   *          the deltaPlus to set
   * 
   * @throws CDPPException
   */
  final public void setDeltaPlus(Float[] deltaPlus) throws CDPPException
  {
    if ((deltaPlus != null) && (deltaPlus.length != 1) && (this.values != null) && (deltaPlus.length != this.values.length))
    {
      throw new CDPPException("error.CDPP.InvalidDeltaItemBloc");
    }
    this.deltaPlus = deltaPlus;
  }

  /**
   * it is the getter method of deltaMinus
   * 
   * @return the deltaMinus
   */
  final public Float[] getDeltaMinus()
  {
    return deltaMinus;
  }

  final public Float getDeltaMinus(int index)
  {
    // A one-element delta applies to every index, so the index is ignored.
    if (deltaMinus.length == 1)
    {
      return deltaMinus[0];
    }
    return deltaMinus[index];
  }

  /**
   * it is the getter method of deltaPlus
   * 
   * @return the deltaPlus
   */
  final public Float[] getDeltaPlus()
  {
    return deltaPlus;
  }

  final public Float getDeltaPlus(int index)
  {
    // A one-element delta applies to every index, so the index is ignored.
    if (deltaPlus.length == 1)
    {
      return deltaPlus[0];
    }
    return deltaPlus[index];
  }

  /**
   * it is setter method of shortDescription.
   * 
   * @param shortDescription
   *          the shortDescription to set
   */
  final public void setShortDescription(String shortDescription)
  {
    this.shortDescription = shortDescription;
  }

  /**
   * it is the getter method of shortDescription
   * 
   * @return the shortDescription
   */
  final public String getShortDescription()
  {
    return shortDescription;
  }

  /**
   * it is a method to set the start and stop date of the Span.
   * 
   * @param startDate
   *          valid time is included.
   * @param stopDate
   *          invalid time is included.
   */
  final public void setTimeSpan(CDPPStandardDate startDate, CDPPStandardDate stopDate)
  {
    this.startDate = startDate;
    this.stopDate = stopDate;
  }

  /**
   * it is the setter method of the startDate
   * 
   * @param startDate
   *          the startDate of item to be set
   */
  final public void setStartDate(CDPPStandardDate startDate)
  {
    this.startDate = startDate;
  }

  /**
   * it is the setter method of the stopDate
   * 
   * @param stopDate
   *          the stopDate to set
   */
  final public void setStopDate(CDPPStandardDate stopDate)
  {
    this.stopDate = stopDate;
  }

  /**
   * it is the getter method of the startDate
   * 
   * @return CDPPStandardDate it is start date of the item value
   */
  final public CDPPStandardDate getStartDate()
  {
    return startDate;
  }

  /**
   * it is the getter method of the stopDate
   * 
   * @return CDPPStandardDate it is the stop date of the item value.
   */
  final public CDPPStandardDate getStopDate()
  {
    return stopDate;
  }

  /**
   * it is the getter method of the value
   * 
   * @return Object[] it is value of the item
   */
  public final Object[] getValues()
  {
    return values;
  }

  /**
   * it is the getter method of the value with specified index
   * 
   * @param index
   *          it is the index in the array
   * @return Object it is value of the item
   */
  public final Object getValue(int index)
  {
    return values[index];
  }

  /**
   * the function is to set the values to value field, the value is in computer view.
   * 
   * @param values
   *          array of values
   * @throws CDPPException
   */
  public final void setValues(Object values[]) throws CDPPException
  {
    // Null or empty arrays leave the current values unchanged.
    if ((values == null) || (values.length == 0))
    {
      return;
    }
    // The type is required even though the array is stored without conversion.
    if (valueType == null)
    {
      throw new CDPPException("error.CDPPMissingTypeValue");
    }
    // The deltas are checked before the values are stored, so refused values leave the item as
    // it was.
    if ((deltaMinus != null) && (deltaMinus.length != 1) && (deltaMinus.length != values.length))
    {
      throw new CDPPException("error.CDPP.InvalidDeltaItemBloc");
    }
    if ((deltaPlus != null) && (deltaPlus.length != 1) && (deltaPlus.length != values.length))
    {
      throw new CDPPException("error.CDPP.InvalidDeltaItemBloc");
    }
    try
    {
      // A plain assignment cannot throw, so the catch below never runs.
      this.values = values;
    }
    catch (Exception e)
    {
      throw new CDPPException(e, "error.CDPPInvalidValues", valueType.toString(), values);
    }
  }

  /**
   * the function is to set the values to value field, the value is in computer view.
   * 
   * @param values
   *          value string separated by the default separator
   * @throws CDPPException
   */
  public final void setValues(String values) throws CDPPException
  {
    this.setValues(values, null);
  }

  /**
   * the function is to set the values to value field, the value is in computer view.
   * 
   * @param values
   *          value string value descriptor
   * @param sep
   *          the separator (if null default one)
   * 
   * @throws CDPPException
   */
  public final void setValues(String values, String sep) throws CDPPException
  {
    if ((values == null) || (values.length() == 0))
    {
      return;
    }
    if (valueType == null)
    {
      throw new CDPPException("error.CDPPMissingTypeValue");
    }
    try
    {
      String[] array;
      if (sep != null)
      {
        array = values.split(sep);
      }
      else
      {
        array = CDPPPatterns.SEPARATOR.split(values);
      }
      Object objArray[] = new Object[array.length];

      // store them per type.
      switch (valueType)
      {
        case CHAR:
          // CHAR keeps the split strings without converting them.
          objArray = array;
          break;
        case FLOAT:
          for (int i = 0; i < array.length; i++)
          {
            objArray[i] = new Float(array[i]);
          }
          break;
        case DOUBLE:
        case EXTENDED:
          for (int i = 0; i < array.length; i++)
          {
            objArray[i] = new Double(array[i]);
          }
          break;
        case ISO_TIME:
        case JULIAN_TIME:
          for (int i = 0; i < array.length; i++)
          {
            objArray[i] = new CDPPStandardDate(array[i]);
          }
          break;
        // Every other type is parsed as Integer, so decimal text fails here.
        default:
          for (int i = 0; i < array.length; i++)
          {
            objArray[i] = new Integer(array[i]);
          }
          break;
      }
      // Goes through the array setter so the delta length checks apply to parsed values too.
      setValues(objArray);
    }
    catch (Exception e)
    {
      throw new CDPPException(e, "error.CDPPInvalidValues", valueType.toString(), values);
    }
  }
}
