package app.filetask;

/**
 * A part that ComponentRegistry makes once from its class name; each implementation has a public
 * constructor that takes its Info.
 */
interface Component {
	class Info {
		public String className;
	}
}
