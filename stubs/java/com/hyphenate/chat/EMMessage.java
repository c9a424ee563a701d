// Plain stand-in (stubs/java) for the IM service SDK's message (the IM service is not rebuilt):
// only passed around by the code; the local IM stand-in never makes one.
package com.hyphenate.chat;

public class EMMessage {
}
