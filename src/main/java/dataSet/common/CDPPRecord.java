package dataSet.common;

import common.exceptions.CDPPException;
import common.exceptions.CDPPNotFoundException;

import dataSet.common.exceptions.CDPPDateException;
import dataSet.enums.CDPPFileTypeEnum;
import dataSet.file.CDPPGroupInfo;
import dataSet.file.CDPPParamInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import metaData.CDPPConstantItem;
import metaData.CDPPMetaDataManager;
import metaData.exceptions.control.CDPPDimensionVariableException;

/**
 * Construction de la liste des parametres avec leur valeur reelle.
 */
public class CDPPRecord {

	/** Reference du metadatamanager */
	private CDPPMetaDataManager mdm;

	/** Liste des parametres */
	private ArrayList<CDPPParam> params;

	/** Liste des parametres constants (non materialises) */
	private CDPPParam[] constantes;

	/** Ligne d'enregistrement (en ASCII) */
	private String lineAscii;

	/**
	 * Construit un enregistrement (metadata).
	 * @param mdm description decrivant l'enregistrement.
	 * @throws CDPPException si le metadata manager est <code>null</code> (<code>error.CDPP.ParameterMissing</code>).
	 */
	public CDPPRecord(CDPPMetaDataManager mdm) throws CDPPException {
		// The metadata manager drives every lookup and decoding step, so the record cannot be
		// built without it.
		if (mdm == null)
			throw new CDPPException("error.CDPP.ParameterMissing", "metadata manager");

		this.mdm = mdm;
	}

	/**
	 * Retourne la liste des donnees contenues dans un enregistrement.
	 * @return Liste des donnees contenues dans un enregistrement.
	 * @throws CDPPException si une erreur survient pendant le decodage des donnees.
	 */
	public final List<CDPPParam> getParameters() throws CDPPException {
		// Lecture si necessaire de l'enregistrement
		decodeLine();

		return params;
	}

	/**
	 * Retourne la liste des parametres constants de l'enregistrement.
	 * @return Liste des parametres constants de l'enregistrement.
	 */
	public final CDPPParam[] getConstantes() {
		return constantes;
	}

	/**
	 * Ajout d'un parametre a la liste des parametres.
	 * @param param parametre a ajouter.
	 */
	public final void addParameter(CDPPParam param) {
		// Capacity is preset to the number of parameters declared in the metadata, avoiding growth
		// while a line is decoded.
		if (params == null)
			params = new ArrayList<CDPPParam>(mdm.getParamInfoNbParams());

		params.add(param);
	}

	/**
	 * Ajout d'un parametre a la liste des parametres.<br/>
	 * En cas de <code>IndexOutOfBoundsException</code>, le parametre est ajoute en fin de liste.
	 * @param param parametre a ajouter.
	 * @param index position du parametre a ajouter dans la liste.
	 */
	public final void addParameter(int index, CDPPParam param) {
		if (params == null)
			params = new ArrayList<CDPPParam>(mdm.getParamInfoNbParams());

		// An index beyond the current size falls back to appending instead of failing.
		try {
			params.add(index, param);
		} catch (IndexOutOfBoundsException e) {
			params.add(param);
		}
	}

	/**
	 * Retourne la description d'un parametre par son numero dans la liste des parametres.
	 * @param paramIndex numero du parametre a acceder.
	 * @return la description d'un parametre par son numero dans la liste des parametres.
	 * @throws CDPPException si le parametre demande n'existe pas.
	 */
	public final CDPPParam getParameter(int paramIndex) throws CDPPException {
		return getParameter(paramIndex, 1);
	}

	/**
	 * Retourne la description d'un parametre par son numero dans la liste des parametres.
	 * @param paramIndex numero du parametre a acceder.
	 * @param iGroup numero du groupe utilisant le parametre acceder.
	 * @return la description d'un parametre par son numero dans la liste des parametres.
	 * @throws CDPPException si le parametre demande n'existe pas.
	 */
	public final CDPPParam getParameter(int paramIndex, int iGroup) throws CDPPException {
		// Lecture si necessaire de l'enregistrement
		decodeLine();

		int index = 0;
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(paramIndex);

		// Controle sur l'index du groupe. Si le groupe n'est utilise qu'une seule fois, pas de verif
		int nbGroups = paramInfo.getGroupInfo().getRepeat();
		// A group that is not repeated ignores the requested group number and always maps to its
		// single occurrence.
		if (nbGroups == 1)
			iGroup = 1;
		if (iGroup > nbGroups)
			throw new CDPPException("error.CDPPIndexOutOfBoundsGroup", paramInfo.getGroupInfo().getId() + "." + paramInfo.getId() + "("+ iGroup + ")");

		index = mdm.getParamInfoOffset(paramIndex);
		// Repetitions of a group are laid out one after another, each getNbParams() wide. For
		// example offset 3, a group of 4 parameters and iGroup 2 gives index 3 + 4 * 1 = 7.
		index += paramInfo.getGroupInfo().getNbParams() * (iGroup - 1);
		return params.get(index);
	}

	/**
	 * Retourne la description d'un parametre par son identifiant.
	 * @param paramID identifiant du parametre a acceder.
	 * @return la description d'un parametre par son identifiant.
	 * @throws CDPPException si le parametre demande n'existe pas.
	 */
	public final CDPPParam getParameter(String paramID) throws CDPPException {
		return getParameter(mdm.getParamIndex(paramID), 1);
	}

	/**
	 * Retourne la description d'un parametre par son identifiant.
	 * @param paramID identifiant du parametre a acceder.
	 * @param iGroup numero du groupe utilisant le parametre a acceder
	 * @return la description d'un parametre par son identifiant.
	 * @throws CDPPException si le parametre demande n'existe pas.
	 */
	public final CDPPParam getParameter(String paramID, int iGroup) throws CDPPException {
		return getParameter(mdm.getParamIndex(paramID), iGroup);
	}

	/**
	 * Retourne la liste des descriptions des parametres d'un groupe repete.
	 * @param paramGroupIndex numero du groupe a acceder.
	 * @param nbGroup numero du groupe dans l'enregistrement.
	 * @return la liste des parametres associes a un groupe.
	 * @throws CDPPException si le groupe demande n'existe pas.
	 * @see CDPPGroupInfo
	 */
	public final List<CDPPParam> getParametersGroup(int paramGroupIndex, int nbGroup) throws CDPPException {
		// Lecture si necessaire de l'enregistrement
		decodeLine();

		int start, end;

		// La liste des parametres definit exactement les parametres ==> recuperation dans la liste globale
		CDPPGroupInfo groupInfo = mdm.getGroupInfo(paramGroupIndex);

		// nbGroup 0 returns the first occurrence bounded by getNbRealParams(); any other value
		// returns that 1-based repetition with getNbParams() entries. The result is a view backed
		// by params, not a copy.
		if (nbGroup == 0) {
			start = groupInfo.getOffset();
			end = start + groupInfo.getNbRealParams();
		} else {
			start = groupInfo.getOffset() + groupInfo.getNbParams() * (nbGroup - 1);
			end = start + groupInfo.getNbParams();
		}

		return params.subList(start, end);
	}

	/**
	 * Retourne la liste des descriptions des parametres d'un groupe repete.
	 * @param paramGroupIndex numero du groupe a acceder.
	 * @return la liste des parametres du groupe.
	 * @throws CDPPException si le groupe demande n'existe pas.
	 * @see CDPPGroupInfo
	 */
	public final List<CDPPParam> getParametersGroup(int paramGroupIndex) throws CDPPException {
		return getParametersGroup(paramGroupIndex, 0);
	}

	/**
	 * Retourne la liste des descriptions des parametres d'un groupe repete.
	 * @param paramGroupID identifiant du groupe a acceder.
	 * @param iGroup numero du groupe dans la liste des informations sur les parametres.
	 * @return la liste des parametres associes a un groupe.
	 * @throws CDPPException si le groupe demande n'existe pas.
	 * @see CDPPGroupInfo
	 */
	public final List<CDPPParam> getParametersGroup(String paramGroupID, int iGroup) throws CDPPException {
		return getParametersGroup(mdm.getGroupIndex(paramGroupID), iGroup);
	}

	/**
	 * Retourne la liste des descriptions des parametres d'un groupe repete.
	 * @param paramGroupID identifiant du groupe a acceder.
	 * @return la liste des parametres associes a un groupe.
	 * @throws CDPPException si le groupe demande n'existe pas.
	 * @see CDPPGroupInfo
	 */
	public final List<CDPPParam> getParametersGroup(String paramGroupID) throws CDPPException {
		return getParametersGroup(mdm.getGroupIndex(paramGroupID), 0);
	}

	/**
	 * Retourne la description d'un parametre constant par son numero dans la liste des parametres.
	 * @param paramIndex numero du parametre a acceder.
	 * @return la description d'un parametre constant par son numero dans la liste des parametres.
	 * @throws CDPPException si le parametre demande n'existe pas.
	 */
	public final CDPPParam getConstant(int paramIndex) throws CDPPException {
		// The cache array is sized from the number of constants in the metadata; paramIndex must
		// be below that count.
		if (constantes == null)
			constantes = new CDPPParam[mdm.getParamInfoNbConstantes()];

		// Constante deja enregistree
		if (constantes[paramIndex] != null)
			return constantes[paramIndex];

		// Creation de la constante
		CDPPParamInfo paramInfo = mdm.getParamsInfo().get(paramIndex);

		// Verification
		if (!paramInfo.isConstant())
			throw new CDPPNotFoundException();

		// Constants are chosen by the date of the record, taken as the first value of parameter 0,
		// which must therefore be a date.
		CDPPStandardDate recordDate = (CDPPStandardDate) getParameter(0).getValue(0);
		String id = "";

		CDPPParam param = null;
		// The first item whose id matches (when the constant is indexed by another parameter,
		// compared ignoring case) and whose start and stop dates enclose the record date wins;
		// open bounds are null. Both bounds are inclusive.
		for (CDPPConstantItem constant : paramInfo.getItems()) {
			if (paramInfo.getIndexedById() != null) {
				id = (String) getParameter(paramInfo.getIndexedById()).getValue(0);
				if (!constant.getId().equalsIgnoreCase(id))
					continue;
			}
			if (((constant.getStartDate() != null) && (recordDate.compareTo(constant.getStartDate()) < 0))
			||  ((constant.getStopDate() != null) && (recordDate.compareTo(constant.getStopDate()) > 0)))
				continue;

			param = new CDPPParam(paramInfo, constant.getValues());
			ArrayList<Integer> dims = new ArrayList<Integer>(1);
			dims.add(new Integer(constant.getValues().length));
			param.setDims(dims);
			break;
		}

		if (param == null) {
			throw new CDPPNotFoundException(new CDPPException("error.CDPP.NotFoundItem", paramInfo.getId(), id, recordDate));
		}

		// The resolved constant is cached per record, so later calls skip the date and id lookup
		// even if parameters change.
		constantes[paramIndex] = param;
		return param;
	}

	/**
	 * Retourne la description d'un parametre constant par son identifiant.
	 * @param paramID identifiant du parametre a acceder.
	 * @return la description d'un parametre constant par son identifiant.
	 * @throws CDPPException si le parametre demande n'existe pas.
	 */
	public final CDPPParam getConstant(String paramID) throws CDPPException {
		return getConstant(mdm.getParamInfoConstantIndex(paramID));
	}

	/**
	 * Positionnement de la ligne d'un enregistrement en ASCII.
	 * @param line ligne d'un enregistrement en ASCII.
	 */
	public final void setLine(String line) {
		lineAscii = line;
	}


	/**
	 * Retourne les valeurs d'erreur negative d'un parametre, issues de sa description
	 * ou du parametre (constant ou non) qui les porte ; 0 par defaut.
	 */
	public final Float[] getErrorMinus(int iParam) throws CDPPException {
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(iParam);

		// La colonne etait descriptive des donnees
		if (paramInfo.getErrorMinusValues() != null)
			return paramInfo.getErrorMinusValues();

		int i = 0;

		Float[] errorValues = null;
		// Lookup order: values carried by the description, then the referenced parameter (constant
		// or decoded per record), then a single 0 as default. Each value of the referenced
		// parameter must be a Float.
		if (paramInfo.getErrorMinus() != null) {
			CDPPParamInfo paramErrorInfo = mdm.getParamInfo(paramInfo.getErrorMinus());
			CDPPParam paramError;
			if (paramErrorInfo.isConstant())
				paramError = getConstant(paramErrorInfo.getId());
			else
				paramError = getParameter(paramErrorInfo.getId());
			// The array is sized from getNbElts() while filled from getValue(); both must agree on
			// the element count.
			errorValues = new Float[paramError.getNbElts()];
			for (Object o : paramError.getValue()) {
				errorValues[i] = (Float) o;
				i++;
			}
		} else {
			// Valeur par defaut
			errorValues = new Float[]{0.0f};
		}

		return errorValues;
	}

	public final Float[] getErrorMinus(String id) throws CDPPException {
		return getErrorMinus(mdm.getParamInfoParamIndex(id));
	}

	/**
	 * Retourne les valeurs d'erreur positive d'un parametre, issues de sa description
	 * ou du parametre (constant ou non) qui les porte ; 0 par defaut.
	 */
	public final Float[] getErrorPlus(int iParam) throws CDPPException {
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(iParam);

		// La colonne etait descriptive des donnees
		if (paramInfo.getErrorPlusValues() != null)
			return paramInfo.getErrorPlusValues();

		int i = 0;

		Float[] errorValues = null;
		// Same lookup order as getErrorMinus, applied to the positive error.
		if (paramInfo.getErrorPlus() != null) {
			CDPPParamInfo paramErrorInfo = mdm.getParamInfo(paramInfo.getErrorPlus());
			CDPPParam paramError;
			if (paramErrorInfo.isConstant())
				paramError = getConstant(paramErrorInfo.getId());
			else
				paramError = getParameter(paramErrorInfo.getId());
			errorValues = new Float[paramError.getNbElts()];
			for (Object o : paramError.getValue()) {
				errorValues[i] = (Float) o;
				i++;
			}
		} else {
			// Valeur par defaut
			errorValues = new Float[]{0.0f};
		}

		return errorValues;
	}

	public final Float[] getErrorPlus(String id) throws CDPPException {
		return getErrorPlus(mdm.getParamInfoParamIndex(id));
	}

	/**
	 * Retourne les valeurs delta negatives d'un parametre, issues de sa description
	 * ou du parametre (constant ou non) qui les porte ; 0 par defaut.
	 */
	public final Float[] getDeltaMinus(int iParam) throws CDPPException {
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(iParam);

		// La colonne etait descriptive des donnees
		if (paramInfo.getDeltaMinusValues() != null)
			return paramInfo.getDeltaMinusValues();

		int i = 0;

		Float[] errorValues = null;
		// Same lookup order as getErrorMinus, applied to the negative delta.
		if (paramInfo.getDeltaMinus() != null) {
			CDPPParamInfo paramErrorInfo = mdm.getParamInfo(paramInfo.getDeltaMinus());
			CDPPParam paramError;
			if (paramErrorInfo.isConstant())
				paramError = getConstant(paramErrorInfo.getId());
			else
				paramError = getParameter(paramErrorInfo.getId());
			errorValues = new Float[paramError.getNbElts()];
			for (Object o : paramError.getValue()) {
				errorValues[i] = (Float) o;
				i++;
			}
		} else {
			// Valeur par defaut
			errorValues = new Float[]{0.0f};
		}

		return errorValues;
	}

	public final Float[] getDeltaMinus(String id) throws CDPPException {
		return getDeltaMinus(mdm.getParamInfoParamIndex(id));
	}

	/**
	 * Retourne les valeurs delta positives d'un parametre, issues de sa description
	 * ou du parametre (constant ou non) qui les porte ; 0 par defaut.
	 */
	public final Float[] getDeltaPlus(int iParam) throws CDPPException {
		CDPPParamInfo paramInfo = mdm.getParamInfoParameter(iParam);

		// La colonne etait descriptive des donnees
		if (paramInfo.getDeltaPlusValues() != null)
			return paramInfo.getDeltaPlusValues();

		int i = 0;

		Float[] errorValues = null;
		// Same lookup order as getErrorMinus, applied to the positive delta.
		if (paramInfo.getDeltaPlus() != null) {
			CDPPParamInfo paramErrorInfo = mdm.getParamInfo(paramInfo.getDeltaPlus());
			CDPPParam paramError;
			if (paramErrorInfo.isConstant())
				paramError = getConstant(paramErrorInfo.getId());
			else
				paramError = getParameter(paramErrorInfo.getId());
			errorValues = new Float[paramError.getNbElts()];
			for (Object o : paramError.getValue()) {
				errorValues[i] = (Float) o;
				i++;
			}
		} else {
			// Valeur par defaut
			errorValues = new Float[]{0.0f};
		}

		return errorValues;
	}

	public final Float[] getDeltaPlus(String id) throws CDPPException {
		return getDeltaPlus(mdm.getParamInfoParamIndex(id));
	}


	/**
	 * Decodage de l'enregistrement.
	 * @throws CDPPException si une erreur survient a la conversion.
	 */
	private void decodeLine() throws CDPPException {
		// Creation de la liste des parametres
		if (params == null)
			params = new ArrayList<CDPPParam>(mdm.getParamInfoNbParams());

		// Si la ligne est decodee, rien a faire
		if (params.size() != 0)
			return;

		// Only ASCII files are decoded here; for other file types params stays empty unless filled
		// through addParameter.
		if (mdm.getFileType() == CDPPFileTypeEnum.ASCII)
			decodeLineASCII();
	}

	/**
	 * Decodage de l'enregistrement ASCII.
	 * @throws CDPPException si une erreur survient a la conversion.
	 */
	private void decodeLineASCII() throws CDPPException {
		// Without a line the record stays empty, and the next access tries to decode again since
		// params is still empty.
		if (lineAscii == null)
			return;

		int pos = 0;
		// Values are split on runs of whitespace, so a quoted CHAR value containing spaces arrives
		// as several tokens and is stitched back together in the CHAR case below.
		String[] vals = lineAscii.split("\\s{1,}");

		for (CDPPGroupInfo groupInfo : mdm.getGroupsInfo()) {
			int nbGroups = groupInfo.getRepeat();
			for (int iGroup = 0; iGroup < nbGroups; iGroup++) {
				for (CDPPParamInfo param : groupInfo.getParamsInfo()) {
					// Ajout des parametres signales dans la definition des formats
					CDPPParam cdppParam;
					int nbEls;
					try {
						nbEls = param.getNbElements();
						cdppParam = new CDPPParam(param, nbEls);
					} catch (CDPPDimensionVariableException e) {
						cdppParam = new CDPPParam(param);
						nbEls = param.getNbElements(this, iGroup+1, cdppParam);
					}

					String valStr = null;
					// pos is shared across every group and parameter of the line: each parameter
					// consumes exactly nbEls tokens starting where the previous one stopped, so
					// the order of groupsInfo and paramsInfo must match the column order of the
					// file.
					int indEl = pos + nbEls;
					try {
						for ( ; pos < indEl; pos++) {
							valStr = vals[pos];
							switch (param.valueType) {
								case CHAR		: { String tmpStr = valStr;
												  int firstQuote = tmpStr.indexOf('"');
												  int lastQuote = tmpStr.lastIndexOf('"');
												  // A token holding at most one quote cannot close the
												  // string, so following tokens are appended until
												  // first and last quote differ. The token index pos
												  // is advanced here as well, and the end index with
												  // it, so the parameter still reads nbEls values. A
												  // token with no quote at all also enters this loop.
												  while (firstQuote == lastQuote) {
													  indEl++;
													  tmpStr += " " + vals[++pos];
													  firstQuote = tmpStr.indexOf('"');
													  lastQuote = tmpStr.lastIndexOf('"');
												  }
												  cdppParam.addValue(tmpStr.substring(firstQuote + 1, lastQuote));
												  break; }
								case DOUBLE		: cdppParam.addValue(new Double(valStr)); break;
								case FLOAT		: cdppParam.addValue(new Float(valStr)); break;
								case INT_8		: cdppParam.addValue(new Byte(valStr)); break;
								case INT_16		: cdppParam.addValue(new Short(valStr)); break;
								case INT_32		: cdppParam.addValue(new Integer(valStr)); break;
								case INT_64		: cdppParam.addValue(new Long(valStr)); break;
								case ISO_TIME:
								case JULIAN_TIME: CDPPStandardDate stdDate = new CDPPStandardDate(valStr);
												  cdppParam.addValue(stdDate);
												  // The value is added before the date type is
												  // checked, so on mismatch the exception leaves a
												  // partially filled parameter that is never added to
												  // the record.
												  if (stdDate.getType() != param.dateType)
													  throw new CDPPDateException("error.CDPPTypeDate");
												  break;
								default			: throw new NoSuchElementException();
							}
						}
					} catch (NumberFormatException e) {
						throw new CDPPException("error.CDPPInvalidValues", param.valueType, "["+ param.getId() +"("+ param.getId() +")] = "+ valStr );
					} catch (ArrayIndexOutOfBoundsException e) {
						throw new CDPPException("error.CDPPNoSuchElement", param.getId());
					} catch (NoSuchElementException e) {
						throw new CDPPException("error.CDPPNoSuchElement", param.getId());
					}

					// Ajout des parametres non indexes dans la description des parametres
					this.addParameter(cdppParam);
				}
			}
		}
	}

	/**
	 * Comparison is by position: two records are equal only when both have been decoded or filled
	 * and each parameter matches at the same index.
	 */
	public final boolean equals(CDPPRecord otherRec) {
		// Rien a comparer
		if (otherRec == this)
			return true;

		// L'un des enregistrements est vide
		if ((params == null) || (otherRec.params == null))
			return false;

		try {
			// Enregistrements de taille differente
			if (params.size() != otherRec.params.size())
				return false;

			// Comparaison des parametres
			for (int i = 0; i < params.size(); i++) {
				if (!params.get(i).equals(otherRec.params.get(i)))
					return false;
			}
		} catch (CDPPDateException e) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// An undecoded record prints as null instead of an empty string; toString does not trigger
		// decoding.
		if (params == null)
			return null;

		StringBuilder strBuf = new StringBuilder(1000);
		for (CDPPParam param : params) {
			strBuf.append(param.toString()).append('\n');
		}

		return strBuf.toString();
	}

}
