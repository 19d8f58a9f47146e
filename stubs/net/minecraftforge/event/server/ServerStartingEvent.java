// Stand-in for Forge's ServerStartingEvent: posted as the server starts.
package net.minecraftforge.event.server;

/**
 * Unlike Forge's event, carries no server.
 */
public class ServerStartingEvent {}
