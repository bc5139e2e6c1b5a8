// Stands in for the payment service, which cannot be had: it always answers unpaid.
// Only a test may replace `answer` to arrange a paid answer.
package billing;

public class BillingStandIn {
	public interface Answer {
		boolean pay(String month, String total);
	}

	public static Answer answer = (m, t) -> false;
}
