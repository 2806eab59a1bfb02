/*
 * Holds per-entry states, URIs and durations as parallel arrays plus an entry count. Every field
 * is final, and withAdGroupCount returns a new instance instead of changing this one. Loading the
 * class also loads dz1 through the static block. nextAdGroupIndex scans the states array, and
 * equals and hashCode both work from the count and the array contents.
 */
package unnamed;

import android.net.Uri;

import java.util.Arrays;

public final class AdPlaybackState {

  // Reading the static field forces dz1 to be initialized together with this class.
  static {
    dz1 ignored = dz1.a;
  }

  public final int adGroupCount;
  public final long[] durationsUs;
  public final long positionUs;
  public final long contentResumeOffsetUs;
  public final boolean removed;

  public final int[] states;
  public final Uri[] uris;

  /**
   * Ignores positionUs and builds an empty state with count -1 and zero-length arrays.
   */
  public AdPlaybackState(long positionUs) {
    this(0L, -1, new int[0], new Uri[0], new long[0], 0L, false);
  }

  public AdPlaybackState(long positionUs, int adGroupCount, int[] states, Uri[] uris,
                          long[] durationsUs, long contentResumeOffsetUs, boolean removed) {
    // ri3.d receives whether states and uris have the same length, the pairing these parallel
    // arrays rely on.
    ri3.d(states.length == uris.length);
    // Position, resume offset and removed are stored as 0, 0 and false whatever values are passed
    // in.
    this.positionUs = 0L;
    this.adGroupCount = adGroupCount;
    this.states = states;
    this.uris = uris;
    this.durationsUs = durationsUs;
    this.contentResumeOffsetUs = 0L;
    this.removed = false;
  }

  /**
   * Returns the index of the first entry after {@code fromIndex} whose state is 0 or 1, or the
   * number of states if there is none.
   */
  public final int nextAdGroupIndex(int fromIndex) {
    // Scanning starts just after fromIndex. Example: states {2, 0, 1} with fromIndex 0 checks
    // index 1, finds 0 and returns 1; fromIndex 2 returns 3, the array length.
    int adGroupIndex = fromIndex + 1;
    while (adGroupIndex < states.length) {
      if (states[adGroupIndex] == 0
          || states[adGroupIndex] == 1) {
        break;
      }
      adGroupIndex++;
    }
    return adGroupIndex;
  }

  /**
   * Returns a copy whose states, uris and durations keep their old lengths, with adGroupCount 0.
   */
  public final AdPlaybackState withAdGroupCount(int adGroupCount) {
    int oldAdGroupCount = this.states.length;
    int newAdGroupCount = Math.max(0, oldAdGroupCount);

    int[] states = Arrays.copyOf(this.states, newAdGroupCount);
    Arrays.fill(states, oldAdGroupCount, newAdGroupCount, 0);

    int oldDurationCount = this.durationsUs.length;
    int newDurationCount = Math.max(0, oldDurationCount);
    long[] adGroupDurationsUs = Arrays.copyOf(this.durationsUs, newDurationCount);
    Arrays.fill(adGroupDurationsUs, oldDurationCount, newDurationCount, -9223372036854775807L);

    Uri[] uris = Arrays.copyOf(this.uris, newAdGroupCount);

    return new AdPlaybackState(0L, 0, states, uris, adGroupDurationsUs,
        0L, false);
  }


  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AdPlaybackState adPlaybackState = (AdPlaybackState) o;
    // Compares the count and the contents of the three arrays; position, offset and removed are
    // left out, and the constructor gives every instance the same values for them.
    return this.adGroupCount == adPlaybackState.adGroupCount
        && Arrays.equals(this.uris, adPlaybackState.uris)
        && Arrays.equals(this.states, adPlaybackState.states)
        && Arrays.equals(this.durationsUs, adPlaybackState.durationsUs);
  }

  @Override
  public final int hashCode() {
    // Hashes the same fields that equals compares, so equal instances produce equal hashes; the
    // trailing multiplications by 31 mix in no further field.
    int result = adGroupCount;
    result = 31 * result;
    result = 31 * result + Arrays.hashCode(uris);
    result = 31 * result + Arrays.hashCode(states);
    result = 31 * result + Arrays.hashCode(durationsUs);
    result = 31 * result;
    result = 31 * result;
    return result;
  }
}
