package galvovan.sidebars.layersidebar;

/** Layer visibility: TRUE shown, TRULSE shown dimmed, FALSE hidden. */
public enum TriBoolean {
	TRUE, FALSE, TRULSE;

	/** The state a click on the eye leads to: shown, dimmed, hidden, shown... */
	public TriBoolean next() {
		return this == TRUE ? TRULSE : this == TRULSE ? FALSE : TRUE;
	}
}
