// 游戏状态工厂
public class StateFactory {
    
    static StateFactory instance = new StateFactory();
    
    static final int KIND_GAME = 0;
    static final int KIND_OPTION = 1;
    static final int KIND_SCREEN = 2;
    static final int KIND_MENU = 3;
    static final int KIND_LOGO = 4;
    static final int KIND_RESULT = 5;
    static int currentKind;
    
	// The first state: resets the counters, then opens the menu
	AbstractWidget createAnalysisState() {
		return new StateAnalysis(new EmptyTarget());
	}
	
	// 创建游戏状态（主流程）
	AbstractWidget createGameState() {
		return new GameState(new KeyQueue());
	}
	
	// 创建菜单界面
	AbstractWidget createMenuState() {
		return new SaveMenuScreen(new SaveMenuData());	
	}
	
	AbstractWidget createUnitMenuState() {
		return new UnitMenuState(new UnitMenuData());
	}
	
	AbstractWidget createNpcMixtureState() {
		return new NpcMixtureState(new NpcMixtureData());
	}
	
	// The script screen pushed over the game (map entry, NPC scripts, boss scenes)
	AbstractWidget createScriptState() {
		return new StateScript(new SlotPair());
	}

	AbstractWidget createWorldMapState() {
		return new WorldMapScreen(new WorldMapData());
		
	}
	
	// 创建游戏结束界面
	AbstractWidget createGameOverState() {
		return new GameOverScreen(new GameOverData());
				
	}
}
