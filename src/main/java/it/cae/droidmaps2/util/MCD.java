package it.cae.droidmaps2.util;

public class MCD {
	
	// greatest common divisor of two positive numbers, -1 otherwise
	public static int calc(int a, int b) {
		if (a <= 0 || b <= 0) {
			return -1;
		} else {
			// Euclid's algorithm: calc(12, 18) is 6, calc(5, 5) is 5.
			if (a > b || (a %= b) != 0) {
				int tmp = b;
		        b = a;
		        a = tmp % a;
		        while (a != 0) {
					tmp = b;
					b = a;
					a = tmp % a;
				}
			}
			return b;
		}
	}
	

}
