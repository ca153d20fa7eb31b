package metaData;

import common.exceptions.CDPPException;

/**
 * Wrapper class to process dimensions easily.
 */
public class CDPPDimension
{
  /**
   * Dimensions list.
   */
  private Object[] mDimensions;

  /**
   * Create a dimension with the specified size.
   * 
   * @param size
   *          the dimension size (without negative size)
   * 
   * @throws CDPPException
   *           if the size is negative
   */
  public CDPPDimension(int size) throws CDPPException
  {
    if (size < 0)
    {
      throw new CDPPException("error.CDPP.InvalidValue");
    }
    // Stored as Integer objects so that sizes and parameters can share the same Object array.
    mDimensions = new Integer[1];
    mDimensions[0] = size;
  }

  /**
   * Create a dimension with the specified list of sizes.
   * 
   * @param size
   *          the dimensions sizes list (without negative size)
   * 
   * @throws CDPPException
   *           if there is no dimension or a negative size
   */
  public CDPPDimension(int[] size) throws CDPPException
  {
    // A null array fails with NullPointerException before this check.
    if (size.length == 0)
    {
      throw new CDPPException("error.CDPP.InvalidValue");
    }
    mDimensions = new Integer[size.length];
    for (int i = 0; i < size.length; i++)
    {
      if (size[i] < 0)
      {
        throw new CDPPException("error.CDPP.InvalidValue");
      }
      // A negative size stops construction partway through, so no dimension is returned.
      mDimensions[i] = size[i];
    }
  }

  /**
   * Create a dimension of the specified parameter.
   * 
   * @param parameter
   *          the parameter
   * 
   * @throws CDPPException
   *           if the parameter is null
   */
  public CDPPDimension(CDPPParameter parameter) throws CDPPException
  {
    if (parameter == null)
    {
      throw new CDPPException("error.CDPP.ParameterMissing", "parameter");
    }
    mDimensions = new CDPPParameter[1];
    mDimensions[0] = parameter;
  }

  /**
   * Create a dimension with the specified list of parameters.
   * 
   * @param parameters
   *          the parameters list
   * 
   * @throws CDPPException
   *           if there is no parameter
   */
  public CDPPDimension(CDPPParameter[] parameters) throws CDPPException
  {
    if (parameters.length == 0)
    {
      throw new CDPPException("error.CDPP.InvalidValue");
    }
    // The caller's array is kept as it is, not copied, and a null element in it is not rejected.
    mDimensions = parameters;
  }

  /**
   * Create a dimension from the specified list of dimension.
   * 
   * @param dimensions
   *          the dimensions list
   * 
   * @throws CDPPException
   *           if there is no dimension
   */
  public CDPPDimension(CDPPDimension[] dimensions) throws CDPPException
  {
    if (dimensions.length == 0)
    {
      throw new CDPPException("error.CDPP.InvalidValue");
    }
    int numDim = 0;
    for (CDPPDimension dimension : dimensions)
    {
      // The first pass counts entries so the flat array can be allocated once, for example [2] and
      // [3,4] give 3.
      numDim += dimension.mDimensions.length;
    }
    mDimensions = new Object[numDim];
    int numObj = 0;
    for (CDPPDimension dimension : dimensions)
    {
      for (int j = 0; j < dimension.mDimensions.length; j++)
      {
        // Entries are copied in argument order, so the nesting is flattened.
        mDimensions[numObj] = dimension.mDimensions[j];
        numObj++;
      }
    }
  }

  /**
   * Method to get the dimensions (list or parameters of integers)list.
   * 
   * @return the dimensions list (parameters or integers)
   */
  final protected Object[] getDimensions()
  {
    return mDimensions;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder(50);
    sb.append('[');
    // The variable i is unused, and numDim is the only loop index.
    for (int i = 0, numDim = 0; numDim < mDimensions.length; numDim++)
    {
      if (numDim != 0)
      {
        sb.append(',');
      }
      sb.append(mDimensions[numDim].toString());
    }
    sb.append(']');
    return sb.toString();
  }
}
