// Local stand-in for an obfuscated type of the RuStore push client, ru.rustore.sdk.pushclient.y.a_2,
// written from its caller in the first commit (the result in x/a_2.java). Not the SDK: the callers only name
// the type, so it has no members.
package ru.rustore.sdk.pushclient.y;

public class a_2 {
}
