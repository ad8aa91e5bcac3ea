package garsano.simulator.common;

/**
 * Species of ants.
 */
public enum Species {
/* SECIES */
	/**
	 * Lasius Niger
	 */
	LASIUS_NIGER("Lasius niger"),

	/**
	 * Messor structor
	 */
	MESSOR_STRUCTOR("Messor structor"),
	;

/* PRIVATE FIELDS */
	/**
	 * Name of this species
	 */
	private final String _name;

/* INITIALIZERS */
	private Species(String name){
		_name = name;
	}

/* INHERITED METHODS */
	/**
	 * Returns text name of this sepcies
	 */
	@Override
	public String toString(){
		return _name;
	}

	/**
	 * Returns species form ASCII name.
	 */
	public static Species parse(String name){
		// Matching ignores case. An unknown or null name falls back to LASIUS_NIGER instead of
		// throwing.
		for(Species e : Species.values())
            if(e._name.equalsIgnoreCase(name))
                return e;

		return LASIUS_NIGER;
	}
}
