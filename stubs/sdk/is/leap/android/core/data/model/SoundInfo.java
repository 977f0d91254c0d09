// Stand-in for part of the Leap SDK (is.leap.android, not served): an audio file of an instruction.
package is.leap.android.core.data.model;

public class SoundInfo {
}
