package metaData.enums;

/**
 * Ordres de tenseur d'un parametre (scalaire, vecteur, tenseur) ; toString donne l'ordre en texte
 * decimal, tel qu'il est ecrit dans TENSOR_ORDER_VALUE.
 */
public enum CDPPTensorTypeEnum {
	ORDER_0,
	ORDER_1,
	ORDER_2;

	@Override
	public String toString() {
		return String.valueOf(ordinal());
	}

	/**
	 * Cherche l'ordre correspondant au texte donne ("0", "1" ou "2").
	 *
	 * @throws IllegalArgumentException pour tout autre texte
	 */
	public static CDPPTensorTypeEnum getValue(final String order) {
		for (final CDPPTensorTypeEnum tensor : CDPPTensorTypeEnum.values()) {
			if (tensor.toString().equals(order)) {
				return tensor;
			}
		}
		throw new IllegalArgumentException(order);
	}
}
