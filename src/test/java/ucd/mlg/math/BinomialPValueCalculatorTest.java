package ucd.mlg.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BinomialPValueCalculatorTest {

	@Test
	public void upperTailAndEmptySample() {
		BinomialPValueCalculator calc = new BinomialPValueCalculator();
		// X ~ Bin(3, 0.5): P(X >= 3) = 1/8, P(X >= 1) = 7/8
		assertEquals(0.125, calc.calculate(6, 3, 3, 3), 1e-12);
		assertEquals(0.875, calc.calculate(6, 3, 3, 1), 1e-12);
		// X ~ Bin(4, 0.25): P(X >= 2) = 1 - (81 + 108)/256
		assertEquals(67.0 / 256, calc.calculate(8, 2, 4, 2), 1e-12);
		assertEquals(1.0, calc.calculate(6, 3, 0, 0), 0);
		// a large sample stays finite: P(X >= 600) for Bin(2000, 0.3) equals P(X >= mean) ~ 0.5
		assertEquals(0.5, calc.calculate(10, 3, 2000, 600), 0.02);
	}
}
