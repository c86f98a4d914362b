/*
 * Evaluates an arithmetic expression by recursive descent over the input with spaces removed. sum
 * handles + and -, product handles * and /, and factor handles unary minus, brackets and numbers;
 * each level calls the next lower one, which is why * and / bind tighter. All three share one
 * cursor, position: each advances it past what it consumed, and peek reads the character under it.
 * calculate makes a fresh instance for every call, runs sum, and refuses input with characters
 * left over.
 */
package com.jaltario.service;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Evaluates + - * / with brackets, unary minus and decimals; * and / bind before + and -.
 */
public final class CalculatorService {
    private final String input;
    private int position;

    private CalculatorService(String input) {
        this.input = input;
    }

    /**
     * Answers the value, a whole number without ".0", or a short message for blank input, a bad
     * expression or a division by zero.
     */
    public static String calculate(String expression) {
        if (expression == null || expression.isBlank()) {
            return "Gib eine Rechnung ein.";
        }
        try {
            CalculatorService parser = new CalculatorService(expression.replace(" ", ""));
            BigDecimal value = parser.sum();
            // Leftover text is refused, not ignored: for "2)" sum stops at ')' with position 1 of
            // 2.
            if (parser.position != parser.input.length()) {
                return "Ungueltige Rechnung.";
            }
            // stripTrailingZeros turns 6.0 into 6; toPlainString then shows 10.0, which strips to
            // 1E+1, as 10 and not in exponent form.
            return value.stripTrailingZeros().toPlainString();
        } catch (ArithmeticException exception) {
            return "Division durch 0 geht nicht.";
        } catch (IllegalArgumentException exception) {
            return "Ungueltige Rechnung.";
        }
    }

    private BigDecimal sum() {
        BigDecimal value = product();
        while (peek() == '+' || peek() == '-') {
            value = input.charAt(position++) == '+' ? value.add(product()) : value.subtract(product());
        }
        return value;
    }

    private BigDecimal product() {
        BigDecimal value = factor();
        while (peek() == '*' || peek() == '/') {
            if (input.charAt(position++) == '*') {
                value = value.multiply(factor());
            } else {
                // DECIMAL64 rounds to 16 significant digits, so 1/3 gives a result instead of
                // throwing for an endless decimal; dividing by zero still throws
                // ArithmeticException, which calculate turns into its message.
                value = value.divide(factor(), MathContext.DECIMAL64);
            }
        }
        return value;
    }

    private BigDecimal factor() {
        if (peek() == '-') {
            position++;
            return factor().negate();
        }
        if (peek() == '(') {
            position++;
            BigDecimal value = sum();
            if (peek() != ')') {
                throw new IllegalArgumentException("missing )");
            }
            position++;
            return value;
        }
        int start = position;
        while (Character.isDigit(peek()) || peek() == '.') {
            position++;
        }
        // An empty or malformed number such as "1.2.3" throws NumberFormatException, an
        // IllegalArgumentException.
        return new BigDecimal(input.substring(start, position));
    }

    private char peek() {
        return position < input.length() ? input.charAt(position) : '\0';
    }
}
