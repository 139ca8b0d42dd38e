package com.valbevan.fusionreactor.config.Validation;

/**
 * This class is a container holding the accepted special values of a configuration key.
 *
 */
class ConstantKeytypeSpecialsList {

	/**
	 * the specialsList String is a comma delimited list of Constant configuration values.
	 */
	private String specialsList;

	/**
	 * The list is stored as given and split on commas only during validation.
	 */
	ConstantKeytypeSpecialsList(String specialsList) {
		this.specialsList = specialsList;
	}

	String getSpecialsList() {
		return specialsList;
	}
}
