/*
 * Stages of sending the alias to the server, with two kinds of finished outcome.
 */
package com.vc.data.enums;

public enum SendAliasToServerState {
	IDLE,
	SENDING,
	TASK_FINISHED,
	TASK_FINISHED_NO_CONTACTS
}
