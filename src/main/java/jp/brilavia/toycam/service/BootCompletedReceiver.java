/*
 * Inherits all behavior from PollingReceiver under a separate class name.
 */
package jp.brilavia.toycam.service;

public class BootCompletedReceiver extends PollingReceiver {}
