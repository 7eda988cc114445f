// Stand-in for the host: Forge's screen events (Init.Post lets handlers add widgets). Written from the mod's callers.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private Screen screen;

    public ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public static class Init extends ScreenEvent {
        private List<GuiEventListener> listeners = new ArrayList<>();
        private Consumer<GuiEventListener> add = listeners::add;
        /**
         * The stored remove consumer is never called, because this stub has no removeListener,
         * which Forge's Init offers for taking a widget off the screen.
         */
        private Consumer<GuiEventListener> remove = listeners::remove;

        /** {@code add}/{@code remove} change the screen's own widget list. */
        public Init(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add,
                    Consumer<GuiEventListener> remove) {
            super(screen);
            this.listeners = listeners;
            this.add = add;
            this.remove = remove;
        }

        public List<GuiEventListener> getListenersList() { return Collections.unmodifiableList(listeners); }

        public void addListener(GuiEventListener listener) { add.accept(listener); }

        public static class Post extends ScreenEvent.Init {
            public Post(Screen screen, List<GuiEventListener> listeners, Consumer<GuiEventListener> add,
                        Consumer<GuiEventListener> remove) {
                super(screen, listeners, add, remove);
            }
        }
    }
}
