package br.com.ixrafen.vendas.utils;

/**
 * Mod-11 check-digit validation of unmasked CPF (11 digits) and CNPJ (14 digits). Never throws.
 */
public class CgcValidator {

    public static boolean isValidCPF(String cpf) {
        return isValido(cpf, 11);
    }

    public static boolean isValidCNPJ(String cnpj) {
        return isValido(cnpj, 14);
    }

    private static boolean isValido(String cgc, int tamanho) {
        // Wrong length, non-digits and repeated digits (e.g. "00000000000") are rejected.
        if (cgc == null || cgc.length() != tamanho || !cgc.matches("[0-9]+") || cgc.matches("(.)\\1*")) {
            return false;
        }
        return digito(cgc, tamanho - 2) == cgc.charAt(tamanho - 2) - '0'
                && digito(cgc, tamanho - 1) == cgc.charAt(tamanho - 1) - '0';
    }

    /**
     * Check digit over the first n digits. CPF weights run from n+1 down to 2; CNPJ weights run
     * 2..9 from the right and restart at 2.
     */
    private static int digito(String cgc, int n) {
        int soma = 0;
        for (int i = 0; i < n; i++) {
            int peso = cgc.length() == 11 ? n + 1 - i : (n - 1 - i) % 8 + 2;
            soma += (cgc.charAt(i) - '0') * peso;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
