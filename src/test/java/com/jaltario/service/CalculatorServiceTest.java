/*
 * Checks CalculatorService.calculate, which turns an expression string into a result string or a
 * German message. It covers precedence, unary minus, how decimals are formatted and errors.
 */
package com.jaltario.service;

import static com.jaltario.service.CalculatorService.calculate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CalculatorServiceTest {
    @Test
    void pointBeforeLineBracketsFirstAndLeftToRight() {
        assertEquals("14", calculate("2 + 3 * 4"));
        assertEquals("20", calculate("(2+3)*4"));
        // Subtraction and division group from the left: 10-4-3 is (10-4)-3 = 3, and 8/4/2 is
        // (8/4)/2 = 1.
        assertEquals("3", calculate("10-4-3"));
        assertEquals("1", calculate("8/4/2"));
        assertEquals("-5", calculate("-(2+3)"));
        assertEquals("2", calculate("-3+5"));
        // Unary minus works on brackets and right after an operator: -(-3) is 3, and 2 times that
        // is 6.
        assertEquals("6", calculate("2*-(-3)"));
    }

    @Test
    void decimalsAndWholeNumbers() {
        // Whole results have no fraction, so 3 rather than 3.0. 0.1+0.2 is expected as 0.3, not as
        // the raw double sum 0.30000000000000004.
        assertEquals("3", calculate("1.5*2"));
        assertEquals("3.5", calculate("7/2"));
        assertEquals("0.3", calculate("0.1+0.2"));
        assertEquals("0.3333333333333333", calculate("1/3"));
        assertEquals("100", calculate("50*2"));
    }

    @Test
    void blankBadAndDivisionByZeroGiveMessages() {
        assertEquals("Gib eine Rechnung ein.", calculate("  "));
        assertEquals("Gib eine Rechnung ein.", calculate(null));
        // Each bad input gives the same message, and "2(3)" shows that a bracket does not multiply
        // on its own. The input is passed as the failure label, so a failing case is named.
        for (String bad : new String[] {"2+", "(2+3", "2+3)", "1.2.3", "abc", "2(3)", "*4"}) {
            assertEquals("Ungueltige Rechnung.", calculate(bad), bad);
        }
        assertEquals("Division durch 0 geht nicht.", calculate("5/(2-2)"));
        // 0/0 also gives the division message rather than NaN.
        assertEquals("Division durch 0 geht nicht.", calculate("0/0"));
    }
}
