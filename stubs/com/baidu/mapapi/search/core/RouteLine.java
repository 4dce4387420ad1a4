// Stand-in for the Baidu map SDK's route line: its start and end.
package com.baidu.mapapi.search.core;

public class RouteLine {
	private RouteNode starting;
	private RouteNode terminal;

	public RouteLine(RouteNode starting, RouteNode terminal) {
		this.starting = starting;
		this.terminal = terminal;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}
}
