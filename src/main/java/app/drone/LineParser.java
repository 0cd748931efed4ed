package app.drone;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;

public abstract class LineParser {
	
	  /**
	   * Turns one input line into an Entity.
	   */
	  public abstract Entity parse (String line);

	  /**
	   * Override this method to rewrite lines before parsing.
	   */
	  public String readLine(BufferedReader reader) throws IOException {
	    return reader.readLine();
	  }

	  /**
	   * Override this method to rewrite all elements returned by the parser.
	   */
	  public LinkedList transform(LinkedList accumulator) {
	    return accumulator;
	  }
	  
}
