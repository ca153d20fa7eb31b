package dataSet.file;

import common.exceptions.CDPPNotFoundException;

import java.util.ArrayList;

/**
 * This class is the POJO (Plain Old Java Object) for the information related to the group.
 */
public class CDPPGroupInfo
{
  /**
   * Group identifier
   */
  private String id;

  /**
   * Number of times that a set of parameters should be repeated
   */
  private int repeat;

  /**
   * Number of parameters repeated in the group
   */
  private int nbRealParams;

  /**
   * List of parameters definitions
   */
  private ArrayList<CDPPParamInfo> paramsInfo;

  /**
   * Offset value
   */
  private Integer offset = null;

  /**
   * Constructor which creates a group information POJO with default values.
   * 
   * @param id
   *          String containing the identifier of the group
   */
  public CDPPGroupInfo(String id)
  {
    // Delegates with a repeat of 1 and no list, so the group starts empty and nbRealParams is 0.
    this(id, 1, null);
  }

  /**
   * Constructor which creates a group information POJO with default values.
   * 
   * @param id
   *          String containing the identifier of the group
   * @param repeat
   *          integer containing the number of times that a set of parameters should be repeated
   */
  public CDPPGroupInfo(String id, int repeat)
  {
    // With no list the parameter list starts empty, so nbRealParams stays 0 whatever the repeat is
    // until parameters are added.
    this(id, repeat, null);
  }

  /**
   * Constructor which creates a group information POJO with default values.
   * 
   * @param id
   *          String containing the identifier of the group
   * @param params
   *          array containing the definitions of parameters in the group
   */
  public CDPPGroupInfo(String id, ArrayList<CDPPParamInfo> params)
  {
    this(id, 1, params);
  }

  /**
   * Constructor which creates a group information POJO.
   * 
   * @param id
   *          String containing the identifier of the group
   * @param repeat
   *          integer containing the number of times that a set of parameters should be repeated
   * @param params
   *          array containing the definitions of parameters in the group
   */
  public CDPPGroupInfo(String id, int repeat, ArrayList<CDPPParamInfo> params)
  {
    // Every constructor ends up here, so this is the only place where the list and nbRealParams
    // are first set.
    this.id = id;
    this.repeat = repeat;
    if (params == null)
    {
      paramsInfo = new ArrayList<CDPPParamInfo>();
    }
    else
    {
      // The list passed in is kept as it is, not copied, so later changes made by the caller also
      // change this group without updating nbRealParams.
      paramsInfo = params;
    }
    // nbRealParams is always repeat times the number of defined parameters, for example 3 repeats
    // of 4 parameters give 12.
    this.nbRealParams = this.repeat * paramsInfo.size();
  }

  /**
   * Method to add a parameter in the group
   * 
   * @param paramInfo
   *          CDPPParamInfo
   */
  final public void addParam(CDPPParamInfo paramInfo)
  {
    this.paramsInfo.add(paramInfo);
    // Recomputed on every add so the repeat times size rule still holds.
    this.nbRealParams = this.repeat * paramsInfo.size();
  }

  /**
   * Method to add a list of parameters at once in the group
   */
  final public void addParams(ArrayList<CDPPParamInfo> paramsInfo)
  {
    // Adding the group's own list here would double it, because addAll reads the list while it
    // grows.
    this.paramsInfo.addAll(paramsInfo);
    this.nbRealParams = this.repeat * this.paramsInfo.size();
  }

  /**
   * @return the list of parameters the the group
   */
  final public ArrayList<CDPPParamInfo> getParamsInfo()
  {
    return this.paramsInfo;
  }

  /**
   * @return the group identifier
   */
  final public String getId()
  {
    return id;
  }

  /**
   * Getter on the repeat value
   * 
   * @return the repeat value
   */
  final public int getRepeat()
  {
    return repeat;
  }

  /**
   * Setter on the repeat value
   * 
   * @param repeat
   *          value to set
   */
  final public void setRepeat(int repeat)
  {
    this.repeat = repeat;
    // A new repeat has to rescale nbRealParams at once, because getNbRealParams only returns the
    // stored value.
    this.nbRealParams = this.repeat * paramsInfo.size();
  }

  /**
   * @return the number of parameters defined in the group
   */
  final public int getNbParams()
  {
    return paramsInfo.size();
  }

  /**
   * @return the number of parameters repeated in the group
   */
  final public int getNbRealParams()
  {
    return nbRealParams;
  }

  /**
   * @param paramId
   *          id of the desired parameter in the group
   * 
   * @return the index of the parameter in the group
   * 
   * @throws CDPPNotFoundException
   *           if the parameter is not found
   */
  final public int getIndex(String paramId) throws CDPPNotFoundException
  {
    // A null id is reported as not found, the same as an unknown id, rather than failing on the
    // comparison below.
    if (paramId == null)
    {
      throw new CDPPNotFoundException();
    }
    int index = 0;
    for (CDPPParamInfo paramInfo : paramsInfo)
    {
      // The match ignores case and the first match wins, so ids that differ only in case can only
      // ever return the first index.
      if (paramId.equalsIgnoreCase(paramInfo.getId()))
      {
        return index;
      }
      index++;
    }
    throw new CDPPNotFoundException();
  }

  /**
   * Returns the CDPPParamInfo at the specified index in the group.
   * 
   * @param paramId
   *          the index of the parameter in the group
   * 
   * @return the CDPPParamInfo at this index
   * @throws CDPPNotFoundException
   *           if the parameter is not found
   */
  final public CDPPParamInfo getParamInfo(int paramId) throws CDPPNotFoundException
  {
    // Negative indexes and indexes past the end both give CDPPNotFoundException instead of an
    // index exception from the list.
    if ((paramId >= 0) && (paramId < paramsInfo.size()))
    {
      return paramsInfo.get(paramId);
    }
    throw new CDPPNotFoundException();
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
   *          Integer containing the offset value
   */
  final public void setOffset(Integer offset)
  {
    this.offset = offset;
  }

  @Override
  final public String toString()
  {
    // The size given is only a starting capacity of about 50 characters per parameter, and the
    // buffer grows when needed.
    StringBuffer sbuffer = new StringBuffer(paramsInfo.size() * 50);
    sbuffer.append(id).append('[').append(repeat).append('x').append(paramsInfo.size()).append(']');
    for (CDPPParamInfo paramInfo : paramsInfo)
    {
      sbuffer.append(paramInfo.getId()).append("\n   ");
    }
    return sbuffer.toString();
  }
}
