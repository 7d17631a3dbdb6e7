/*
 * Adds to DeviceCoupler the creation of a CLI script engine over a reader and writer.
 */
package zaltevo.shared;

import java.io.Reader;
import java.io.Writer;

public interface DeviceCouplerV2 extends DeviceCoupler {

   public ScriptEngineControl createCLIScriptEngine(Reader commandIn, Writer out);
   
}
