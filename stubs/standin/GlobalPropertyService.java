// Stand-in for the host: the mod launcher's global property store that sponge-mixin asks for. Written from the mod's callers.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

/**
 * Keeps properties in a concurrent map by name; setting null removes one, and absent keys give the
 * default.
 */
public class GlobalPropertyService implements IGlobalPropertyService {
  record Key(String name) implements IPropertyKey { }

  private final Map<IPropertyKey, Object> values = new ConcurrentHashMap<>();

  @Override public IPropertyKey resolveKey(String name) { return new Key(name); }

  @Override @SuppressWarnings("unchecked")
  public <T> T getProperty(IPropertyKey key) { return (T) values.get(key); }

  @Override public void setProperty(IPropertyKey key, Object value) {
    if (value == null) values.remove(key); else values.put(key, value);
  }

  @Override @SuppressWarnings("unchecked")
  public <T> T getProperty(IPropertyKey key, T defaultValue) { return (T) values.getOrDefault(key, defaultValue); }

  @Override public String getPropertyString(IPropertyKey key, String defaultValue) {
    final Object value = values.get(key);
    return value == null ? defaultValue : value.toString();
  }
}
