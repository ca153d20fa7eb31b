package dataSet.file;

import common.enums.CDPPPatterns;
import common.exceptions.CDPPException;

import dataSet.common.CDPPParam;
import dataSet.common.CDPPRecord;
import dataSet.enums.CDPPDateTypeEnum;
import dataSet.enums.CDPPValueTypeEnum;

import java.util.ArrayList;

import metaData.CDPPConstantItem;
import metaData.exceptions.control.CDPPDimensionVariableException;

/**
 * This class is the POJO (Plain Old Java Object) for the information related to the parameter.
 */
public final class CDPPParamInfo
{
  /**
   * parameterd identifier
   */
  private String id;

  /**
   * isConstant boolean (true if the parameter is a constant, false otherwise)
   */
  private Boolean isConstant;

  /**
   * Boolean to know if all the sizes of the parameter are fixed
   */
  private boolean isFixed;

  /**
   * Number of elements defined for a parameter
   */
  private int nbElements;

  /**
   * Maximum number of elements for a parameter
   */
  private int nbMaxElements;

  /**
   * List of sizes (or dimensions) for the different columns for the parameter
   */
  private ArrayList<Integer> maxSizes;

  /**
   * Reference to all the dimensions of the number of elements (could be integer or another column value).
   */
  private ArrayList<CDPPSize> sizes = null;

  /**
   * The value type
   */
  public CDPPValueTypeEnum valueType = null;

  /**
   * Number of significant digits
   */
  public Integer significantDigits = null;

  /**
   * Units of the parameter
   */
  public String units = null;

  /**
   * SI (Standard International units) conversion value to apply to the parameter value
   */
  private Double siConversion = null;

  /**
   * Fill value to use
   */
  public Object fillVal = null;

  /**
   * Date format type. Only set for date parameter.
   */
  public CDPPDateTypeEnum dateType = null;

  /**
   * string size (used when it is a string parameter)
   */
  public Integer stringSize = null;

  /**
   * group where the parameter belongs to
   */
  private CDPPGroupInfo groupInfo = null;

  /**
   * Offset value
   */
  private Integer offset = null;

  /**
   * Minus error for the parameter values
   */
  private String errorMinus = null;

  /**
   * Plus error for the parameter values
   */
  private String errorPlus = null;

  /**
   * Minus delta for the parameter values
   */
  private String deltaMinus = null;

  /**
   * Plus delta for the parameter values
   */
  private String deltaPlus = null;

  /**
   * Minus error values
   */
  private Float[] errorMinusValues = null;

  /**
   * Plus error values
   */
  private Float[] errorPlusValues = null;

  /**
   * Minus delta values
   */
  private Float[] deltaMinusValues = null;

  /**
   * Plus delta values
   */
  private Float[] deltaPlusValues = null;

  /**
   * Identifier of the parameter this one is indexed by
   */
  private String indexedById;

  /**
   * Items of the constant described by this information
   */
  private ArrayList<CDPPConstantItem> constantItems;

  /**
   * Private constructor of the parameter information
   * 
   * @param id
   *          String containing the parameter identifier.
   */
  private CDPPParamInfo(String id)
  {
    // Starts as fixed with one element, the neutral value for the product that addSize(int) builds
    // up.
    this.id = id;
    this.isFixed = true;
    this.nbElements = 1;
    // nbMaxElements stays 0 until a variable size is resolved or a constant item sets it.
    this.nbMaxElements = 0;
    this.valueType = null;
  }

  /**
   * Group parameters get empty size lists and are never constants, while constantItems stays null,
   * so addItem must not be called on them.
   */
  public static CDPPParamInfo createParamInfo(CDPPGroupInfo groupInfo, String id)
  {
    CDPPParamInfo paramInfo = new CDPPParamInfo(id);
    paramInfo.groupInfo = groupInfo;
    paramInfo.sizes = new ArrayList<CDPPParamInfo.CDPPSize>();
    paramInfo.maxSizes = new ArrayList<Integer>();
    paramInfo.isConstant = false;
    return paramInfo;
  }

  /**
   * Constants have no group, and only they get a constantItems list, which addItem needs.
   */
  public static CDPPParamInfo createConstantInfo(String id)
  {
    CDPPParamInfo paramInfo = new CDPPParamInfo(id);
    paramInfo.sizes = new ArrayList<CDPPParamInfo.CDPPSize>(1);
    paramInfo.maxSizes = new ArrayList<Integer>(1);
    paramInfo.constantItems = new ArrayList<CDPPConstantItem>(1);
    paramInfo.isConstant = true;
    paramInfo.groupInfo = null;
    return paramInfo;
  }

  /**
   * method to add a fixed size to the parameter. The maximum sizes and the number of elements are only updated while
   * all the sizes are fixed.
   * 
   * @param val
   *          value of the size
   */
  public void addSize(int val)
  {
    // After the first variable size has been added, later fixed sizes are still stored in sizes
    // and maxSizes but no longer change nbElements.
    this.sizes.add(new CDPPSize(val));
    this.maxSizes.add(val);
    if (this.isFixed == true)
    {
      // For example sizes 3 then 4 give nbElements 12.
      this.nbElements *= val;
    }
  }

  /**
   * method to add a not fixed size to the parameter
   * 
   * @param val
   *          value of the size
   * @param refInfo
   *          the CDPPParamInfo used to store the corresponding parameter information
   */
  public void addSize(int val, CDPPParamInfo refInfo)
  {
    this.sizes.add(new CDPPSize(val, refInfo));
    // Once a variable size is added the parameter can never become fixed again through addSize.
    this.isFixed = false;
    // 0 is a placeholder that stays until the largest value seen in a record replaces it.
    this.maxSizes.add(0);
  }

  /**
   * To know if the parameter is fixed
   * 
   * @return boolean result
   */
  public boolean isFixed()
  {
    return isFixed;
  }

  /**
   * Getter of the maximum size array
   * 
   * @return ArrayList<Integer> of the max sizes
   */
  public ArrayList<Integer> getMaxSizes()
  {
    return maxSizes;
  }

  /**
   * Getter of the maximum size for a given dimension
   * 
   * @param dim
   *          integer of the wanted dimension
   * @return Integer containing the max size
   */
  public Integer getMaxSizes(int dim)
  {
    return maxSizes.get(dim);
  }

  /**
   * Method to update the maxSizes array with the information related to the number of elements
   * 
   * @param record
   *          to be used to get the value of the column if needed
   * @throws CDPPException
   *           if a column identifier is not found
   */
  public void setMaxSizes(CDPPRecord record) throws CDPPException
  {
    // Fixed parameters already have their final maxSizes, so there is nothing to update.
    if (this.isFixed == false)
    {
      Number n;
      int val;
      int index = 0;
      // For all sizes
      for (CDPPSize size : sizes)
      {
        val = size.getVal();
        if (size.isFixed() == false)
        {
          // For a variable size, val is the index of the column that holds the real size for this
          // record.
          n = (Number) record.getParameter(val).getValue(0);
          val = n.intValue();
        }
        if (maxSizes.get(index) < val)
        {
          maxSizes.set(index, val);
          // The product is built again from every dimension, including any still 0, so the result
          // stays 0 until each variable size has been seen.
          this.nbMaxElements = 1;
          for (int v : maxSizes)
          {
            this.nbMaxElements *= v;
          }
        }
        index++;
      }
    }
  }

  /**
   * The number of elements
   * 
   * @return the number of elements.
   */
  public int getNbElements() throws CDPPDimensionVariableException
  {
    // A variable parameter has no single element count without a record, so callers must use the
    // record-based overload or getNbMaxElements.
    if (this.isFixed == false)
    {
      throw new CDPPDimensionVariableException();
    }
    return this.nbElements;
  }

  /**
   * fill the number of elements for the CDPPParam of a group (which are coming from a real record)
   * 
   * @param record
   *          the CDPPRecord from which the values will be extracted
   * @param column
   *          the column to populate
   * @param param
   *          the CDPPParam to populate
   * @return the number of elements
   * @throws CDPPException
   *           if a column identifier is not found
   */
  public int getNbElements(CDPPRecord record, int column, CDPPParam param) throws CDPPException
  {
    int val;
    int dim = 0;
    Number n;
    int nbElements = 1;
    // Clears the dimensions left from the previous record before this record's sizes are added.
    param.setDims(null);
    for (CDPPSize size : sizes)
    {
      val = size.getVal();
      if (size.isFixed() == false)
      {
        CDPPParamInfo paramInfoRef = size.getRefInfo();
        if (paramInfoRef.isConstant())
        {
          // A fixed constant gives its element count directly, while a variable constant is looked
          // up by id in this record.
          if (paramInfoRef.isFixed)
          {
            n = size.getRefInfo().getNbElements();
          }
          else
          {
            n = record.getConstant(paramInfoRef.getId()).getNbElts();
          }
        }
        else
        {
          // Reads the size from the column at index val, for the given repeated column of the
          // group.
          n = (Number) record.getParameter(val, column).getValue(0);
        }
        val = n.intValue();
      }
      param.addSize(new Integer(val));
      // The element count for this record, for example dimensions 2 and 5 give 10.
      nbElements *= val;
      // Only grows the maximum; a smaller size in a later record never reduces it.
      if (maxSizes.get(dim) < val)
      {
        maxSizes.set(dim, val);
        this.nbMaxElements = 1;
        for (int v : maxSizes)
        {
          this.nbMaxElements *= v;
        }
      }
      dim++;
    }
    return nbElements;
  }

  /**
   * Maximum number of elements
   * 
   * @return Integer containing the maximum number of elements
   */
  public int getNbMaxElements()
  {
    // Only variable parameters track a maximum, because fixed ones already have a known count.
    if (isFixed == false)
    {
      return nbMaxElements;
    }
    return this.nbElements;
  }

  /**
   * Setter on indexedById
   * 
   * @param id
   *          identifier of the parameter this one is indexed by (or null)
   */
  final public void setIndexedById(String id)
  {
    this.indexedById = id;
  }

  /**
   * Getter on indexedById
   * 
   * @return the identifier of the parameter this one is indexed by (or null)
   */
  final public String getIndexedById()
  {
    return this.indexedById;
  }

  /**
   * @return the parameter identifier
   */
  final public String getId()
  {
    return id;
  }

  /**
   * Sets the parameter id
   * 
   * @param id
   *          the new id
   */
  final public void setId(String id)
  {
    this.id = id;
  }

  /**
   * Getter to know if the parameter is a constant or not
   * 
   * @return boolean result (true if the parameter is a constant)
   */
  final public Boolean isConstant()
  {
    return isConstant;
  }

  /**
   * Parameter (characterised as Constant) Information
   * 
   * @param constantItem
   *          param Item to be added to the Constant Information
   */
  final public void addItem(CDPPConstantItem constantItem)
  {
    constantItems.add(constantItem);
    // For constants, the number of values in an item acts as the element count of its only
    // dimension.
    int nb = constantItem.getValues().length;
    // The first item sets up dimension 0, and later items are compared with what it set.
    if (constantItems.size() > 1)
    {
      // Get it fixed
      if (nb == getNbMaxElements())
      {
        return;
      }
      // Set it variable
      this.isFixed = false;
      // We might have to upgrade the value
      if (nb > this.nbMaxElements)
      {
        this.nbElements = nb;
        this.nbMaxElements = nbElements;
        // Dimension 0 exists already because the first item added it.
        this.maxSizes.set(0, this.nbElements);
      }
    }
    else
    {
      this.isFixed = true;
      this.nbElements = constantItem.getValues().length;
      this.nbMaxElements = this.nbElements;
      this.maxSizes.add(this.nbElements);
    }
  }

  /**
   * @return the items of the constant described by this information
   */
  public ArrayList<CDPPConstantItem> getItems()
  {
    return constantItems;
  }

  /**
   * @return the item at the given index
   */
  public CDPPConstantItem getItem(int index)
  {
    return constantItems.get(index);
  }

  /**
   * @return Double containing the SIConversion
   */

  final public Double getSiConversion()
  {
    return siConversion;
  }

  /**
   * Setter on the SIConversion
   * 
   * @param siConversion
   *          the new value
   */

  final public void setSiConversion(Double siConversion)
  {
    this.siConversion = siConversion;
  }

  /**
   * Getter on the minus delta value
   * 
   * @return the minus delta (can be a column identifier, a number or an array of values)
   */
  final public String getDeltaMinus()
  {
    return deltaMinus;
  }

  /**
   * Getter on the plus delta value
   * 
   * @return plus delta value (can be a column identifier, a number or an array of values)
   */
  final public String getDeltaPlus()
  {
    return deltaPlus;
  }

  /**
   * Getter on the minus error value
   * 
   * @return minus error value (can be a column identifier, a number or an array of values)
   */
  final public String getErrorMinus()
  {
    return errorMinus;
  }

  /**
   * Getter on the plus error value
   * 
   * @return plus error value (can be a column identifier, a number or an array of values)
   */
  final public String getErrorPlus()
  {
    return errorPlus;
  }

  /**
   * Getter on the minus delta values
   * 
   * @return the minus delta values
   */
  final public Float[] getDeltaMinusValues()
  {
    return deltaMinusValues;
  }

  /**
   * Getter on the plus delta values
   * 
   * @return plus delta values
   */
  final public Float[] getDeltaPlusValues()
  {
    return deltaPlusValues;
  }

  /**
   * Getter on the minus error values
   * 
   * @return minus error values
   */
  final public Float[] getErrorMinusValues()
  {
    return errorMinusValues;
  }

  /**
   * Getter on the plus error value
   * 
   * @return plus error values
   */
  final public Float[] getErrorPlusValues()
  {
    return errorPlusValues;
  }

  /**
   * Setter value of the minus delta. A single non numeric value is kept as an identifier, otherwise the values are
   * extracted from the input string.
   * 
   * @param value
   *          the identifier or the list of values
   */

  final public void setDeltaMinus(String value)
  {
    String[] values = CDPPPatterns.SEPARATOR.split(value);
    // Several tokens, or a single number, are read as values; only a single token that is not a
    // number is kept as a column identifier. Only one of the two fields is set for each call.
    if ((values.length != 1) || (CDPPPatterns.FLOAT.matches(values[0])))
    {
      deltaMinusValues = new Float[values.length];
      int i = 0;
      for (String v : values)
      {
        // Float.valueOf throws NumberFormatException on a token that is not a number in a list of
        // several.
        deltaMinusValues[i] = Float.valueOf(v);
        i++;
      }
    }
    else
    {
      this.deltaMinus = value;
    }
  }

  /**
   * Setter value of the plus delta. A single non numeric value is kept as an identifier, otherwise the values are
   * extracted from the input string.
   * 
   * @param value
   *          the identifier or the list of values
   */
  final public void setDeltaPlus(String value)
  {
    String[] values = CDPPPatterns.SEPARATOR.split(value);
    if ((values.length != 1) || (CDPPPatterns.FLOAT.matches(values[0])))
    {
      deltaPlusValues = new Float[values.length];
      int i = 0;
      for (String v : values)
      {
        deltaPlusValues[i] = Float.valueOf(v);
        i++;
      }
    }
    else
    {
      this.deltaPlus = value;
    }
  }

  /**
   * Setter value of the minus error. A single non numeric value is kept as an identifier, otherwise the values are
   * extracted from the input string.
   * 
   * @param value
   *          the identifier or the list of values
   */
  final public void setErrorMinus(String value)
  {
    String[] values = CDPPPatterns.SEPARATOR.split(value);
    if ((values.length != 1) || (CDPPPatterns.FLOAT.matches(values[0])))
    {
      errorMinusValues = new Float[values.length];
      int i = 0;
      for (String v : values)
      {
        errorMinusValues[i] = Float.valueOf(v);
        i++;
      }
    }
    else
    {
      this.errorMinus = value;
    }
  }

  /**
   * Setter value of the plus error. A single non numeric value is kept as an identifier, otherwise the values are
   * extracted from the input string.
   * 
   * @param value
   *          the identifier or the list of values
   */
  final public void setErrorPlus(String value)
  {
    String[] values = CDPPPatterns.SEPARATOR.split(value);
    if ((values.length != 1) || (CDPPPatterns.FLOAT.matches(values[0])))
    {
      errorPlusValues = new Float[values.length];
      int i = 0;
      for (String v : values)
      {
        errorPlusValues[i] = Float.valueOf(v);
        i++;
      }
    }
    else
    {
      this.errorPlus = value;
    }
  }

  /**
   * @return CDPPGroupInfo
   */
  public CDPPGroupInfo getGroupInfo()
  {
    return groupInfo;
  }

  /**
   * Getter on the offset value
   * 
   * @return Integer containing the offset value
   */
  final public Integer getOffset()
  {
    return offset;
  }

  /**
   * Setter on the offset value
   * 
   * @param offset
   *          the new offset of the parameter
   */
  final public void setOffset(Integer offset)
  {
    this.offset = offset;
  }

  @Override
  final public String toString()
  {
    return id;
  }

  /**
   * This class is the POJO (Plain Old Java Object) for size.
   */
  private class CDPPSize
  {
    /**
     * Size by default used.
     */
    private int val;

    /**
     * Boolean to know if the size correspond to a variable (but fixed for a given record one) or not.
     */
    private boolean isFixed;

    /**
     * Reference of the related parameter if it is a variable size.
     */
    private CDPPParamInfo refInfo;

    /**
     * Constructor with the default value
     * 
     * @param val
     *          Size by default used.
     */
    public CDPPSize(int val)
    {
      // A fixed size uses val as the actual size.
      this.val = val;
      this.isFixed = true;
      this.refInfo = null;
    }

    /**
     * Constructor with the default value and the reference for the size
     * 
     * @param val
     *          Size by default used.
     * @param refInfo
     *          reference of the parameter used for the size
     */
    public CDPPSize(int val, CDPPParamInfo refInfo)
    {
      // For a variable size, val is a column index and not a size.
      this.val = val;
      this.isFixed = false;
      this.refInfo = refInfo;
    }

    /**
     * @return the val
     */
    final public int getVal()
    {
      return val;
    }

    /**
     * @return the isFixed
     */
    final public boolean isFixed()
    {
      return isFixed;
    }

    /**
     * @return the refInfo
     */
    final public CDPPParamInfo getRefInfo()
    {
      return refInfo;
    }
  }
}
