/*
 * Lists four instruction actions. Each ordinal plus an offset picks a flag slot in the quit-block
 * tracker.
 */
package com.velvatro.alarm.tracking;

enum InstructionEvent {

	INSTRUCTION_OPENNED, INSTRUCTION_WITH_TEXT_OPENNED, INSTRUCTION_TEXT_PRESSED, AUTO_DISABLE_TIME_CHANGED;

}
