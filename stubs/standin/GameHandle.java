// Stand-in for the host: the handle on a running single-player game (typed lines in, chat lines out). Written from the mod's callers.
package standin;

import java.util.List;

public interface GameHandle {
  /** Runs one typed line on the game thread and returns the chat/system lines it produced. */
  List<String> type(String line);

  boolean running();

  void close();
}
