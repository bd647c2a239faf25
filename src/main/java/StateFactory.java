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
    
	// 创建选项界面
	AbstractWidget createOptionState() {
		return new StateAnalysis(new IntHolder());
	}
	
	// 创建游戏状态（主流程）
	AbstractWidget createGameState() {
		return new GameState(new Flags2());
	}
	
	// 创建菜单界面
	AbstractWidget createMenuState() {
		return new SaveMenuScreen(new PlayerState());	
	}
	
	AbstractWidget createLogoState() {
		return new UnitMenuState(new GameState3());
	}
	
	AbstractWidget createResultState() {
		return new NpcMixtureState(new GameState2());
	}
	
	// 创建战斗场景
	AbstractWidget createBattleState() {
		return new StateScript(new SlotPair());
	}

	AbstractWidget createShopState() {
		return new WorldMapScreen(new ItemRecord2());
		
	}
	
	// 创建游戏结束界面
	AbstractWidget createScreenState() {
		return new GameOverScreen(new Slot());
				
	}
}
