/*
 * Plugs the PrideCardCobrand branding into the shared cobranded application base class.
 */
package com.torterex.PrideCard;

import com.talsanex.outrightnow.ORNCobrand;
import com.talsanex.outrightnow.ORNCobrandedApp;

public class PrideCardApp extends ORNCobrandedApp {

	@Override
	protected ORNCobrand CreateCobrand() {

		return new PrideCardCobrand(this);
	}

}
