// Local stand-in for an obfuscated type of the RuStore push client, ru.rustore.sdk.pushclient.m.j,
// written from its caller in the first commit (the subscription parameters of q/a_2.java). Not the SDK: the callers only name
// the type, so it has no members.
package ru.rustore.sdk.pushclient.m;

public class j {
}
