/*
 * Checks CgcValidator's CPF and CNPJ validation on valid numbers, on numbers with one check digit
 * changed, and on the wrong kind of number, punctuation, letters, repeated digits, empty input and
 * null.
 */
package br.com.ixrafen.vendas.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CgcValidatorTest {

	@Test
	public void digitosVerificadores() {
		assertTrue(CgcValidator.isValidCPF("52998224725"));
		assertTrue(CgcValidator.isValidCPF("12345678909"));
		assertTrue(CgcValidator.isValidCNPJ("11222333000181"));

		// Each changes one check digit: the first (2 to 1), then the second (5 to 4).
		assertFalse(CgcValidator.isValidCPF("52998224715"));
		assertFalse(CgcValidator.isValidCPF("52998224724"));
		assertFalse(CgcValidator.isValidCNPJ("11222333000191"));
		assertFalse(CgcValidator.isValidCNPJ("11222333000182"));

		assertFalse(CgcValidator.isValidCNPJ("52998224725"));
		assertFalse(CgcValidator.isValidCPF("11222333000181"));
		assertFalse(CgcValidator.isValidCPF("529.982.247-25"));
		assertFalse(CgcValidator.isValidCPF("5299822472a"));
		// Numbers made of one repeated digit pass the check-digit arithmetic, so they need a rule
		// of their own.
		assertFalse(CgcValidator.isValidCPF("11111111111"));
		assertFalse(CgcValidator.isValidCNPJ("00000000000000"));
		assertFalse(CgcValidator.isValidCPF(""));
		assertFalse(CgcValidator.isValidCNPJ(null));
	}
}
