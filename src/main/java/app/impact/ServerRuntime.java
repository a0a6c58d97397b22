/*
 * Contract for a runtime that launches a game client, reports its lifecycle state, returns world
 * snapshots, executes bot actions and supplies the Swing component showing it; close is redeclared
 * without a checked exception.
 */
package app.impact;

import com.vainbot.core.ActionResult;
import com.vainbot.core.BotAction;
import com.vainbot.core.GameState;
import com.vainbot.core.ServerProfile;
import com.vainbot.core.ServerRuntimeState;

import javax.swing.JComponent;

/** Een runtime die een gameclient start, uitleest en bestuurt. */
public interface ServerRuntime extends AutoCloseable {
    ServerProfile getProfile();
    ServerRuntimeState getRuntimeState();
    void start();
    void stop();
    GameState snapshot();
    ActionResult execute(BotAction action);
    JComponent getComponent();
    @Override void close();
}
