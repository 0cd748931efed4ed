package app.drone;

public final class Singletons {
	  
	  public static final AppSettings primary;
	  public static final AppLogger secondary;
	  static {
		  // Bootstrap runs before the two singletons are built, so their construction can rely on
		  // it.
		  new Bootstrap();
		  primary = new AppSettings();
		  secondary = new AppLogger();
	  }
	  
}
