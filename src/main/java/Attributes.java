/**
 * Holds fourteen int values plus unsetId. copy builds a new instance holding the same values, and
 * since every field is a primitive, later changes to either object leave the other unchanged.
 */
class Attributes
{
	int strength;
	int dexterity;
	int agility;
	int vitality;
	int wisdom;
	int intellect;
	int charisma;
	int luck;
	int fire;
	int ice;
	int poison;
	int holy;
	int dark;
	int wind;
	/**
	 * Starts at -1, not 0.
	 */
	int unsetId = -1;

	Attributes copy()
	{
		Attributes attrData = new Attributes();
 		attrData.strength = this.strength;
		attrData.dexterity = this.dexterity;
		attrData.agility = this.agility;
		attrData.vitality = this.vitality;
  		attrData.wisdom = this.wisdom;
		attrData.intellect = this.intellect;
		attrData.charisma = this.charisma;
		attrData.luck = this.luck;
 		attrData.fire = this.fire;
		attrData.ice = this.ice;
		attrData.poison = this.poison;
		attrData.holy = this.holy;
 		attrData.dark = this.dark;
		attrData.wind = this.wind;
 		attrData.unsetId = this.unsetId;
		return attrData;
	}
}
