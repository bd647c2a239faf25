package stubs;

/**
 * Stand-in for the SMS billing service (sending a paid SMS and hearing whether it was paid).
 * It sends nothing and always answers unpaid. Only a test may change the answer, by calling
 * setAnswerForTest; the game itself never calls it.
 */
public final class SmsBilling
{
	/**
	 * This is static, so an answer set by one test stays for the rest of the run until it is set
	 * again.
	 */
	private static boolean answer = false;

	private SmsBilling()
	{
	}

	/** Asks for payment of purchase kind; true only when it was paid. */
	public static boolean requestPayment(int kind)
	{
		return answer;
	}

	public static void setAnswerForTest(boolean paid)
	{
		answer = paid;
	}
}
