/*
 * Carries no data; its type alone is the event signal.
 */
package com.snail.jj.block.contacts.event;

public class CompanyReadEvent {
}
