/**
 * One 20-byte recipe record: kind, ingredient count, product category and kind, then up to five
 * (category, kind, quantity) triples and a state byte.
 */
class Recipe
{
	byte ingredients[] = new byte[15];
	byte kind;
	byte state;
	byte flagA;
	byte ingredientCount;
	byte productCategory;
	byte productKind;
	byte flagE;
	byte flagF;
	short xPos;
	short yPos;

	static Recipe readFrom(byte data[], int offset)
	{
		Recipe record = new Recipe();
		record.kind = data[offset++];
		record.ingredientCount = data[offset++];
		record.productCategory = data[offset++];
		record.productKind = data[offset++];
		// All 15 ingredient bytes are copied whatever ingredientCount says, unused triples
		// included.
		System.arraycopy(data, offset, record.ingredients, 0, record.ingredients.length);
		offset += record.ingredients.length;
		// state is the 20th byte: 4 + 15 + 1.
		record.state = data[offset++];
		return record;
	}
}
