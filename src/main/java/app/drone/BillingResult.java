/*
 * Pairs a numeric billing response code with a readable message built from BillingHelper.describe.
 */
package app.drone;

public final class BillingResult {
  @Override
  public String toString() {
    return "IabResult: " + this.message;
  }
  
  public int responseCode = 0;
  String message;
  
  public BillingResult(int paramInt, String paramString) {
    this.responseCode = paramInt;
    // A null or blank message falls back to the code's description alone; otherwise "x" with code
    // 3 becomes "x (response: <description of 3>)".
    if ((paramString == null) || (paramString.trim().length() == 0)) {
      this.message = BillingHelper.describe(paramInt);
      return;
    }
    this.message = (paramString + " (response: " + BillingHelper.describe(paramInt) + ")");
  }
}
