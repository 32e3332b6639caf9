package app.collect;

/** Makes the StringBuilder that toString fills. */
final class TextBuilder {
  private TextBuilder() {
  }

  static StringBuilder create(String start) {
    return new StringBuilder(start);
  }
}
