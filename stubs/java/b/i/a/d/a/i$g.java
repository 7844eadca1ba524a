// Stand-in for an ad SDK download-module type (obfuscated name kept): the install guide callback.
package b.i.a.d.a;

public interface i$g {
}
