/*
 * Builds small arithmetic and threshold functions on doubles. Each factory method returns a new
 * UnaryFunction that keeps its double argument as a constant, while the BinaryFunction fields at
 * the end are shared instances that take both operands at call time. Several variants differ only
 * in returning 0 where plain division or logarithm would give an infinity or NaN.
 */
package ucd.mlg.math;

public final class Functions {
	/**
	 * Safety prevent instantiation
	 */
	private Functions() {
	}
	
	public static UnaryFunction plus(final double x) {
    return new UnaryFunction() {
       public final double apply(double a) { return a + x; } };
	}
	
	/**
	 * Subtracts the captured x from the argument, so minus(3) maps 5 to 2, not -2.
	 */
	public static UnaryFunction minus(final double x) {
    return new UnaryFunction() {
       public final double apply(double a) { return a - x; } };
	}
	
	public static UnaryFunction mult(final double x) {
    return new UnaryFunction() {
       public final double apply(double a) { return a * x; } };
	}
	
	/**
	 * No zero check: div(0) yields an infinity, or NaN when the argument is also 0.
	 */
	public static UnaryFunction div(final double x) {
    return new UnaryFunction() {
       public final double apply(double a) { return a / x; } };
	}
	
	public static UnaryFunction square() {
		return new UnaryFunction() {
			@Override
			public double apply(double a) { return a * a; }
		};
	}
	
	public static UnaryFunction sqrt() {
		return new UnaryFunction() {
			@Override
			public double apply(double a) { return Math.sqrt(a); }
		};
	}
	
	public static UnaryFunction pow(final double x) {
    return new UnaryFunction() {
       public final double apply(double a) { return Math.pow(a, x); } };
	}
	
	public static UnaryFunction inv() {
		return new UnaryFunction() {
			@Override
			public double apply(double a) {
				// A zero argument maps to 0 rather than an infinity, so inv() takes 4 to 0.25 and
				// 0 to 0.
				if (a == 0) { return 0; }
				return 1.0 / a;
			}
		};
	}
	
	public static UnaryFunction invSqrt() {
		return new UnaryFunction() {
			@Override
			public double apply(double a) {
				if (a == 0) { return 0; }
				return 1.0 / Math.sqrt(a);
			}
		};
	}
	
	/**
	 * The captured x is the numerator here, so invDiv(6) maps 3 to 2.
	 */
	public static UnaryFunction invDiv(final double x) {
		return new UnaryFunction() {
			@Override
			public double apply(double a) {
				
				return x / a;
			}
		};
	}
	
	public static UnaryFunction safeDiv(final double x) {
		return new UnaryFunction() {
			@Override
			public double apply(double a) {
				// The guard tests the captured divisor, not the argument, so safeDiv(0) sends
				// every value to 0.
				return x == 0 ? 0 : a / x;
			}
		};
	}
	
	public static UnaryFunction epsDiv(final double x) {
		return new UnaryFunction() {
			@Override
			public double apply(double a) {
				// Adding EPSILON keeps a zero divisor finite; epsDiv(0) maps 1 to 1e14.
				return a / (x + MathUtils.EPSILON);
			}
		};
	}
	
	public static UnaryFunction safeInvDiv(final double x) {
		return new UnaryFunction() {
			@Override
			public double apply(double a) {
				return a == 0 ? 0 : x / a;
			}
		};
	}
	
	public static UnaryFunction nonNegative() {
		return new UnaryFunction() {
			@Override
			public double apply(double a) {
				return a < 0 ? 0.0 : a;
			}
		};
	}
	
	public static UnaryFunction toBinary(final double threshold) {
    return new UnaryFunction() {
       // Values equal to the threshold count as 1: toBinary(0.5) maps 0.5 to 1 and 0.49 to 0.
       public final double apply(double value) { return value >= threshold ? 1 : 0; } };
	}
	
	public static UnaryFunction thresholdBelow(final double threshold) {
    return new UnaryFunction() {
       // Only values strictly below the threshold are zeroed, so thresholdBelow(2) keeps 2 and
       // drops 1.9.
       public final double apply(double value) { return value < threshold ? 0 : value; } };
	}
	
	public static UnaryFunction replace(final double original, final double replacement) {
    return new UnaryFunction() {
       // Matching is exact double equality, so a NaN original never matches.
       public final double apply(double a) { return a == original ? replacement : a; } };
	}
	
	public static UnaryFunction exp() {
    return new UnaryFunction() {
       public final double apply(double a) { return Math.exp(a); } };
	}
	
	public static UnaryFunction log() {
    return new UnaryFunction() {
       // 0 maps to 0 instead of negative infinity; negative arguments still give NaN from
       // Math.log.
       public final double apply(double a) { return a == 0.0 ? 0.0 : Math.log(a); } };
	}
	
	public static UnaryFunction log2() {
    return new UnaryFunction() {
       // MathUtils.log2 returns 0 for a zero or negative argument.
       public final double apply(double a) { return MathUtils.log2(a); } };
	}
	
	// aggregation functions
	// Functions used for aggregating data
	public static BinaryFunction plus = new BinaryFunction() {
		public final double apply(double x, double y) { return x + y; } };
		
	public static BinaryFunction minus = new BinaryFunction() {
		public final double apply(double x, double y) { return x - y; } };
		
	public static BinaryFunction mult = new BinaryFunction() {
		public final double apply(double x, double y) { return x * y; } };

	public static BinaryFunction div = new BinaryFunction() {
		public final double apply(double x, double y) { return x / y; } };
		
	public static BinaryFunction safeDiv = new BinaryFunction() {
		// x is the left and y the right operand; this returns 0 whenever the divisor y is 0.
		public final double apply(double x, double y) { return y == 0 ? 0 : x / y; } };
		
	public static BinaryFunction epsDiv = new BinaryFunction() {
		public final double apply(double x, double y) { return x / (y + MathUtils.EPSILON); } };
		
	public static BinaryFunction invDiv = new BinaryFunction() {
		// Operands are reversed: invDiv.apply(2, 6) is 6 / 2 = 3.
		public final double apply(double x, double y) { return y / x; } };
		
	public static BinaryFunction safeInvDiv = new BinaryFunction() {
		public final double apply(double x, double y) { return x == 0 ? 0 : y / x; } };
}
