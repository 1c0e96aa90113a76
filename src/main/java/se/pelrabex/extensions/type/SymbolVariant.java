package se.pelrabex.extensions.type;

/** Alternative symbols of a symbol type; the name is the variant id of RepositoryConfiguration. */
public enum SymbolVariant {
	AND, OR, MAN, WOMAN, UNISEX, FIGURE_FULL, FIGURE_TORSO, GAUGE, TEXT, TARGET, LOGO;
}
