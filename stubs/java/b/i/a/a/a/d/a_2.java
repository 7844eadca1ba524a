// Stand-in for an ad SDK download-module type (obfuscated name kept): the UI helper.
package b.i.a.a.a.d;

public interface a_2 {
}
