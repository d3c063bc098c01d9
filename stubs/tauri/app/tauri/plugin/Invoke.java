/*
 * Stand-in for Tauri's Android host library, which no registry we reach serves: only what the
 * plugins of this project call.
 */
package app.tauri.plugin;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

/** One call of a plugin command: its JSON arguments and the way its answer goes back. */
public class Invoke {
  private static final ObjectReader READER = JsonMapper.builder()
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .addModule(new SimpleModule().addDeserializer(Channel.class, new ChannelById()))
      .build()
      .reader();

  private final String plugin;
  private final String command;
  private final String args;
  private final Frontend frontend;

  public Invoke(String plugin, String command, String args, Frontend frontend) {
    this.plugin = plugin;
    this.command = command;
    this.args = args == null || args.isBlank() ? "{}" : args;
    this.frontend = frontend;
  }

  /** Fills an @InvokeArg class from the arguments by property name; unknown keys are ignored. */
  public <T> T parseArgs(Class<T> type) {
    try {
      return READER.forType(type).withAttribute(Frontend.class, frontend).readValue(args);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e.getOriginalMessage(), e);
    }
  }

  public void resolve() {
    resolve(new JSObject());
  }

  public void resolve(JSObject data) {
    frontend.resolved(plugin, command, data);
  }

  public void reject(String message) {
    frontend.rejected(plugin, command, message);
  }

  public void reject(String message, Exception exception) {
    reject(message);
  }

  /** A channel is given in the arguments by its id. */
  private static final class ChannelById extends StdDeserializer<Channel> {
    ChannelById() {
      super(Channel.class);
    }

    @Override
    public Channel deserialize(JsonParser parser, DeserializationContext context) throws IOException {
      return new Channel(parser.getValueAsLong(), (Frontend) context.getAttribute(Frontend.class));
    }
  }
}
