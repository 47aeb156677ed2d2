final class Debug {

	/** Prints the message when the condition fails. */
	static void check(boolean condition, String message) {
		if (!condition) {
			System.out.println(message);
		}
	}
}
