/*
 * Declares a static cal() method whose body does nothing.
 */
package net.bratezo.assist;

public class CalculatNumToImg {

	public static void cal() {
	}

}
