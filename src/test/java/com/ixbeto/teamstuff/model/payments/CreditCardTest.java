/*
 * Checks CreditCard's card-type lookup by leading digits and its number, expiry and CVC checks on
 * fixed card numbers.
 */
package com.ixbeto.teamstuff.model.payments;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CreditCardTest {

    @Test
    public void typeComesFromTheLeadingDigits() {
        // Spaces in the number do not change the type, and an empty number gives an empty string
        // rather than "Unknown".
        assertEquals("Visa", CreditCard.getType("4242 42"));
        assertEquals("American Express", CreditCard.getType("3782"));
        assertEquals("MasterCard", CreditCard.getType("5555"));
        assertEquals("Unknown", CreditCard.getType("9999"));
        assertEquals("", CreditCard.getType(""));
    }

    @Test
    public void numberNeedsTheTypesLengthAndTheLuhnChecksum() {
        // Under the Luhn rule, doubling every second digit from the right of 4242 4242 4242 4242
        // gives eight pairs of 2 and 8, a sum of 80 that divides by 10; ending in 1 instead gives
        // 79, which fails.
        assertTrue(new CreditCard("4242 4242 4242 4242", 12, 99, "123").validateNumber());
        assertTrue(new CreditCard("378282246310005", 12, 99, "1234").validateNumber());
        assertFalse(new CreditCard("4242 4242 4242 4241", 12, 99, "123").validateNumber());
        // These twelve digits pass Luhn with a sum of 60, so only the length rejects them.
        assertFalse(new CreditCard("4242 4242 4242", 12, 99, "123").validateNumber());
    }

    @Test
    public void expiryAndCvcRules() {
        assertTrue(new CreditCard("4242424242424242", 12, 99, "123").validateExpiryDate());
        assertFalse(new CreditCard("4242424242424242", 1, 2000, "123").validateExpiryDate());
        // Month 13 is out of range.
        assertFalse(new CreditCard("4242424242424242", 13, 99, "123").validateExpiryDate());
        // A four-digit CVC fails for the Visa number but passes for the 15-digit American Express
        // number.
        assertFalse(new CreditCard("4242424242424242", 12, 99, "1234").validateCVC());
        assertTrue(new CreditCard("378282246310005", 12, 99, "1234").validateCVC());
    }
}
