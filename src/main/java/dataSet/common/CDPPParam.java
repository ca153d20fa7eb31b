package dataSet.common;

import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPValueTypeEnum;
import dataSet.file.CDPPParamInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CDPPParam {

  // Objet spécialisé pour représenter un paramètre de donnée :
  // - une liste de tailles pour le tableau multidimensionnel
  // - le tableau (en fait, une liste...) multidimensionel de valeurs
  //
  // Constructeur : les informations sur le paramètre
  // Ajout des valeurs via addValue
  // Ajout des tailles via addSize
  // Attention à ne pas se tromper !
  // En cas de doutes : debogage ;-)


  // les attributs
  // la liste des tailles
  private ArrayList<Integer> sizes = null;
  // les données
  private ArrayList<Object> values = null;
  // Information sur le paramètre
  private CDPPParamInfo iParamInfo = null;
  /**
   * Constructeur  : création de la liste des tailles à partir des tailles maximales
   * du paramètre, et d'une liste de valeurs vide.
   */
  public CDPPParam(CDPPParamInfo pParamInfo) {
    // Sizes start as a copy of the parameter's maximum sizes, so addSize appends further
    // dimensions after them.
    iParamInfo = pParamInfo;
    // on crée les arrays
    ArrayList maxSizes = iParamInfo.getMaxSizes();
    sizes = new ArrayList<Integer>(maxSizes.size());
    for(Object o : maxSizes) {
        sizes.add((Integer)o);
    }
    values = new ArrayList<Object>();
  }

  public CDPPParam(CDPPParamInfo pParamInfo, int pNbEltsMax) {
    this(pParamInfo);
    // on crée l'array des données si connu
    values = new ArrayList<Object>(pNbEltsMax);
  }

  /**
   * Création d'un paramètre à partir d'un vector.
   * @param pParamInfo Information on the parameter.
   * @param pVector Values of the parameter.
   */
  public CDPPParam(CDPPParamInfo pParamInfo, java.util.ArrayList<Object> pVector) {
    this(pParamInfo);
    // Keeps the caller's list itself, so later changes on either side are seen by both.
    values = pVector;
  }

  public CDPPParam(CDPPParamInfo pParamInfo, Object[] pArray) {
    this(pParamInfo);
    values = new ArrayList<Object>(Arrays.asList(pArray));
  }

  /**
   * Test de l'égalité avec un autre objet CDPPParam
   * @param pOther
   * @return
   */
  public final boolean equals(CDPPParam pOther) throws CDPPDateException {
    if (pOther == this)
      return true;
    // peut-être finalement qu'on est égaux !
    boolean equals = true;
    // vérification du nombre de Dims
    if ((getNbDims() != pOther.getNbDims()) || (getNbElts() != pOther.getNbElts())) {
      // pas de chance, plus la peine
      equals = false;
    } else { // si tailles identiques
      // on regarde si les elements en les comparant quelle magie ;-)
      for (int j = 0; j < getNbDims() && equals; j++) {
        // les tailles sont-elles identiques ?
        equals = getSize(j).equals(pOther.getSize(j));
      }
      // maintenant, c'est direct, les valeurs doivent être identiques elle aussi
      for (int ii = 0; ii < getNbElts() && equals; ii++) {
        // comparaison de la ii-ème valeur de this avec celle de pOther
        Object thisValue = getValue(ii);
        Object thatValue = pOther.getValue(ii);
        if (thisValue instanceof CDPPStandardDate) {
          // les dates doivent etre comparées par Juliandate car elle stocke les virgules
          // ATTENTION EPOCH16
            equals = ((CDPPStandardDate) thisValue).equals((CDPPStandardDate) thatValue);
        } else if (thisValue instanceof Double) {
          // comparaison avec une tolérance dépendant du nombre de chiffres significatifs
          if (iParamInfo != null && iParamInfo.significantDigits.intValue() > 0) {
            double delta = Math.abs(((Double) thisValue).doubleValue() - ((Double) thatValue).doubleValue());
            // The tolerance is ten raised to minus the digit count: 0.001 with 3 digits.
            equals = (Math.abs(delta) < Math.pow(10, -iParamInfo.significantDigits.intValue()));
          } else {
            equals = thisValue.equals(thatValue);
          }

        } else {
          equals = thisValue.equals(thatValue);
        }
      }
    }
    return equals;
  }

  /**
   * Appends the value {@code pValue} to the values of the parameter.
   * @param pValue Value to add to the parameter.
   */
  public final void addValue(Object pValue) {
	  values.add(pValue);
  }

  /**
   * Retourne la liste des valeurs.
   * @return
   */
  public final ArrayList<Object> getValue() {
    return (values);
  }

  /**
   * Retourne une valeur du tableau, ou la valeur de remplissage si elle est absente.
   * @param i
   * @return
   */
  public final Object getValue(int i) {
    if(iParamInfo != null) {
        // Out-of-range or null entries return the fill value only when parameter info exists;
        // without it an out-of-range index throws.
        if((i >= getNbElts()) || values.get(i) == null) {
            return iParamInfo.fillVal;
        }
    }
    return values.get(i);
  }

  /**
   * Return the total number of elements in the cube
   */
  public final int getNbElts() {
    return (values.size());
  }

  /**
   * Ajoute une taille de dimension (index 0, la première)
   * @param i
   */
  public final void addSize(int i) {
    sizes.add(i);
  }

  /**
   * Return sizes of each dimension of the cube.
   * @return
   */
  public final ArrayList<Integer> getSizes() {
    return sizes;
  }
  
  /**
   * On récupère la taille de la dimension souhaitée
   * @param idx
   * @return
   */
  public final Integer getSize(int idx) {
    return sizes.get(idx);
  }

  /**
   * Retourne le nombre de dimensions de la données
   * @return
   */
  public final int getNbDims() {
    return (sizes.size());
  }

  /**
   * Positionne le tableau des dimensions. Les tailles actuelles sont vidées.
   * @param iDimensions nouvelles tailles
   */
  public final void setDims(ArrayList<Integer> iDimensions) {
      // Clears the old list before swapping it, so any reference earlier returned by getSizes is
      // emptied; passing null leaves the sizes empty.
      if(sizes != null) {
          sizes.clear();
      }
      if(iDimensions != null) {
          sizes = iDimensions;
      }
  }
  
  public final CDPPParamInfo getParamInfo() {
      return iParamInfo;
  }
  /**
   * Return the ascii array representation of the value of index {@code pIndex}
   * @param pIndex Value index.
   * @return String representation of the value.
   * @exception CDPPDateException
   */
  public final String getAsciiValue(int pIndex) throws CDPPDateException {
    StringBuilder builder;
    String result;
    Object pValue = getValue(pIndex);
    if (pValue == null) {
      result = "";
    } else if (pValue instanceof CDPPStandardDate) {
        // Converts to ISO unless the value type is JULIAN_TIME; with no parameter info the ASCII
        // form is used.
        if((iParamInfo != null) && (iParamInfo.valueType != CDPPValueTypeEnum.JULIAN_TIME)) {
        result = ((CDPPStandardDate) pValue).toIso();
      } else {
        result = ((CDPPStandardDate) pValue).toAscii();
      }
    } else if (pValue instanceof Float) {
      builder = new StringBuilder();
      if (((Float) pValue).floatValue() == 0.0f) {
          return "0";
      }
      //Autre possibilité : %g qui choisi %e ou %f
        char decimal = 'f';
        int digits = 0;
      Float fValue = Math.abs(((Float) pValue).floatValue());
      if(iParamInfo != null && iParamInfo.significantDigits != null && iParamInfo.significantDigits.intValue() >= 0) {
            digits = iParamInfo.significantDigits.intValue();
      }
      //La seule erreur possible est que le nombre est trop grand pour la tronquature demandée
      if(fValue >= Math.pow(10,5) && digits > 1){
          digits = 1;
      }else if(fValue >= Math.pow(10,4) && digits > 2){
          digits = 2;
      }
      else if(fValue >= Math.pow(10,3) && digits > 3){
          digits = 3;
      }
      else if(fValue >= Math.pow(10,2) && digits > 4){
          digits = 4;
      }
      else if(fValue >= Math.pow(10,1) && digits > 5){
          digits = 5;
      }else if(fValue >= 1 && digits > 6){
          digits = 6;
      }
      if(digits == 0){
            //On prend tous les chiffres significatifs, +0.12345e+03 = 123.45
            if(fValue < 1 || fValue >= Math.pow(10,12)){
                decimal = 'e';
            }
            builder.append('%').append(decimal);
      }
      else{
            // Switches to exponent form for values below 1, or once integer digits plus decimals
            // would pass 12; e.g. with 3 digits this happens from 1e9.
            if(fValue < 1 || fValue >= Math.pow(10,12)/Math.pow(10, digits)){
                decimal = 'e';
            }
            builder.append("%.").append(digits).append(decimal);
      }
      // Locale.US keeps the point as the decimal separator whatever the default locale is.
      result = String.format(java.util.Locale.US,builder.toString(), pValue);
    } else if (pValue instanceof Double) {
      builder = new StringBuilder();
      if (((Double) pValue).doubleValue() == 0.0) {
          return "0";
      }
        char decimal = 'f';
        int digits = 0;
        Double fValue = Math.abs(((Double) pValue).doubleValue());
        if(iParamInfo != null && iParamInfo.significantDigits != null && iParamInfo.significantDigits.intValue() >= 0) {
            digits = (int)iParamInfo.significantDigits;
        }
        if(digits == 0){
            //On prend tous les chiffres significatifs, +0.12345e+03 = 123.45
            if(fValue < 1 || fValue >= Math.pow(10,12)){
                decimal = 'e';
            }
            builder.append('%').append(decimal);
        }
        else{
            if(fValue < 1 || fValue >= Math.pow(10,12)/Math.pow(10, digits)){
                decimal = 'e';
            }
            builder.append("%.").append(digits).append(decimal);
        }

        result = String.format(java.util.Locale.US, builder.toString(), pValue);

    } else if (pValue instanceof String) {
        String strValue = (String)pValue;
        // Cuts the string to the declared size before putting it in quotes.
        if(this.iParamInfo != null && strValue.length() > iParamInfo.stringSize) {
            strValue = strValue.substring(0, iParamInfo.stringSize);
        }
      result = "\"" + strValue + "\"";
    } else {
      result = pValue.toString();
    }
    return result;
  }

  /**
   * La fonction toString : retourne la description textuelle du groupe de valeur
   */
  @Override
  public final String toString() {
    StringBuilder info = new StringBuilder();
    info.append("[");
    for (Integer i : sizes) {
      info.append(i.toString());
      info.append(',');
    }
    // Swaps the last comma for the closing bracket; with no sizes it replaces the opening bracket,
    // giving "]".
    info.setCharAt(info.length() - 1, ']');
    info.append(' ');
    for (Object value : values) {
      // A null value throws here, unlike toDisplay, which goes through getValue.
      info.append(value.toString());
      info.append(" ");
    }
    return info.toString();
  }

  public final String toDisplay() {
    StringBuilder info = new StringBuilder();
    info.append("[");
    for (Integer i : sizes) {
      info.append(i.toString());
      info.append(',');
    }
    info.setCharAt(info.length() - 1, ']');
    info.append(' ');
    for (int i=0; i < values.size(); i++) {
      try {
          info.append(getAsciiValue(i));
      } catch (CDPPDateException ex) {
          info.append("<DATE ERROR>");
      }
      info.append(" ");
    }
    return info.toString();
  }
}
