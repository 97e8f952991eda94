// Local stand-in for an obfuscated type of the RuStore push client, ru.rustore.sdk.pushclient.s.a_2,
// written from its caller in the first commit (the registration state in o/e.java). Not the SDK: the callers only name
// the type, so it has no members.
package ru.rustore.sdk.pushclient.s;

public class a_2 {
}
