/*
 * STAND-IN for an internal marker interface of a Google library that PlayCoreDelegate implements;
 * it has no members, and no served artifact matches it.
 */
package w3;

public interface Consumer {
}
