package app.drone;

public final class Singletons {
	  
	  public static final AppSettings primary;
	  public static final EnabledRecordFilter secondary;
	  static {
		  // The accept-all filter is built first; no field keeps it.
		  new AcceptAllFilter();
		  primary = new AppSettings();
		  secondary = new EnabledRecordFilter();
	  }
	  
}
