/*
 * Gives the number of fraction digits for currencies that do not use two decimal places;
 * FORMAT_AMOUNT looks these up by code name.
 */
package com.dalbetor.cbs.constant;

public enum CurrencyConfig {
	
	BHD(3),
	BYR(0),
	XOF(0),
	BIF(0),
	XAF(0),
	CLF(4),
	CLP(0),
	KMF(0),
	DJF(0),
	XPF(0),
	GNF(0),
	ISK(0),
	JPY(0),
	IQD(3),
	JOD(3),
	KRW(0),
	KWD(3),
	LYD(3),
	OMR(3),
	PYG(0),
	RWF(0),
	TND(3),
	UGX(0),
	UYI(0),
	VND(0),
	VUV(0)	;
	
	
	/**
	 * Maximum decimal places shown for the currency, for example 0 for JPY and 3 for KWD.
	 */
	private int fractionDigits;
	
	private CurrencyConfig(int fractionDigits) {
		this.fractionDigits = fractionDigits;
	}

	public int getFractionDigits() {
		return fractionDigits;
	}
	
	

}
