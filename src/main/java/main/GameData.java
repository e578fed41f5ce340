/*
 * Holds the single player's whole game state in static fields and derives combat numbers from it.
 * Items enter the 100-slot inventory through addItem, and useItem either consumes them or equips
 * them by setting slot state 2. deleteSlot packs the remaining slots to the front. Stat getters
 * combine level, the slot that findEquippedSlot picks, its upgrade level through scaleByLevel, the
 * current title's bonus row and statBonuses. Money, spending and event counts unlock titles, and
 * addExp feeds checkLevelUp, which reaches into GameBase and MainGameCanvas for the level-up
 * effect.
 */
package main;

import unnamed.RandomUtil;

public final class GameData {
    static String[] resourceNames = { "cg", "gate", "menu" };
    static String[] aboutText = { "应用名称：", "爆笑三国-吕布娶亲",
            "示例游戏", "工作室",
            "客服电话：000-000", "0000", "客服邮箱：service@", "game.example", "",
            "软件著作权人为示", "例游戏工作",
            "室。", "示例游戏",
            "工作室负责", "处理本游戏运营相",
            "关的客户服务及技", "术支持。" };
    static String[] helpText = { "游戏介绍：", "", "乱世之战，",
            "风云再起。", "天地苍茫，", "血溅黄沙。",
            "日沉洛阳，", "乱世微光。", "画戟殇、  ",
            "赤兔昂。  ", "天下无双。", "英雄美人，",
            "千古绝唱，", "从横沙场。",
            "是要成为最强的人", "毁灭所有敌人？  ",
            "还是要复兴汉室，", "建立一个理想的世",
            "界…？", "", "操作说明：", "左软键：确定",
            "右软键：返回", "方向键上：向", "上移动",
            "方向键下：向", "下移动", "方向键左：向",
            "左移动", "方向键右：向", "右移动",
            "中建：攻击", "数字键3：连", "环刺技能使用",
            "数字键9/双击", "左，右方向键",
            "：冲刺技能使用" };
    static String[] storyText = {
            "吕布被董卓带到皇宫后，依然没有打听到貂蝉的消息。但吕布被朝廷任命为大将军一事董卓并没有失言，在董卓帐下任命前锋将军，打仗从没有败过，被人称为常胜将军。董卓大喜，便收吕布为义子。宠爱有加。而黄巾军的势力日渐衰退，张角将黄巾军的剩余势力集结到一起，准备作最后的反抗。董卓再次派出吕布出战，平扫黄巾军。",
            "吕布历经千辛万苦终于找到貂蝉，但找回貂蝉对吕布来说真的是件好事么？拥有一口铁齿铜牙的貂蝉，对吕布一顿唾骂。那骂声真是有如滔滔江水连绵不绝，而吕布每天就在这些唾骂声中与貂蝉幸福的生活下去。" };
    public static int[] cursorIndices;
    public static int[][] labelPositions;
    public static int[][] iconPositions;
    public static int[] sparkSlots;
    public static int[] sparkActions;
    private static int stateCounter;
    /**
     * Money spent since the last time it reached 100000; spendMoney sets it back to 0 at that
     * point.
     */
    private static int spentMoney;
    /**
     * Counts countEvent calls and stays between 0 and 4 between calls.
     */
    private static int eventCounter;
    /**
     * One flag per title id, nine in all; entry 0 starts true and unlockTitle never changes it.
     */
    public static boolean[] titlesUnlocked;
    // three entries per title: name, effect, condition
    public static String[] titleTexts;
    // six entries per title: max hp, attack, defense bonus and three more values
    private static short[] titleBonuses;
    /**
     * Index into the title tables; getTitleBonus treats a negative value as no bonus.
     */
    static int currentTitle;
    // each slot: [0] 0 when used, -1 when empty; [1] item id; [2] count; [3] state (2 = equipped); [4] upgrade level
    public static int[][] inventory;
    /**
     * Rows are indexed by item id; every getter below returns -1 for a negative id, which is how
     * an empty slot's item -1 is read.
     */
    private static int[][] itemTable;
    // two entries per item: name, description
    private static String[] itemTexts;
    /**
     * Scratch slot for addItem mode 0; it is -1 whenever that call is not running.
     */
    private static int slotIndex;
    static int money;
    /**
     * hp, mp, exp and level each hold one entry, for the player only.
     */
    public static int[] hp;
    public static int[] mp;
    public static int[] exp;
    public static int spareValue;
    public static int[] level;
    // per row: [0] max hp, [1] max mp, [2] attack, [3] defense, [4] critical chance
    public static int[][] statBonuses;
    public static int modeFlag;

    /**
     * addItem mode 1 puts item 12, a type-3 weapon, into the first empty slot. useItem then acts
     * on slot 0, so the weapon gets equipped only if slot 0 was that empty slot, as it is right
     * after clearInventory.
     */
    public static void giveStartingWeapon() {
        addItem(1, 12, 1);
        useItem(0, 1);
    }

    /**
     * The first pass unequips every type-3 slot. The second marks only the first slot holding
     * itemId with state 2. If no slot holds itemId, no weapon stays equipped. Empty slots have
     * type -1 and are skipped by both passes.
     */
    public static void equipWeapon(int itemId) {
        for (int i = 0; i < inventory.length; i++) {
            if (getItemType(inventory[i][1]) == 3) {
                inventory[i][2] = 0;
                inventory[i][3] = 0;
            }
        }

        for (int i = 0; i < inventory.length; i++) {
            if (getItemType(inventory[i][1]) == 3 && inventory[i][1] == itemId) {
                inventory[i][2] = 0;
                inventory[i][3] = 2;
                return;
            }
        }
    }

    public static void tick() {
    }

    /**
     * Title 7's condition text in titleTexts asks for five, which matches the threshold here.
     */
    public static void countEvent() {
        // The counter restarts after every fifth call. unlockTitle ignores the repeat, so later
        // rounds are silent.
        if (++eventCounter >= 5) {
            eventCounter = 0;
            unlockTitle(7);
        }
    }

    /**
     * Title 0 and repeats are rejected. Otherwise the title's name, field 0, is shown through
     * MainGameCanvas. An id above 8 overruns the nine flags.
     */
    public static void unlockTitle(int title) {
        if (title <= 0) {
            return;
        }
        if (titlesUnlocked[title]) {
            return;
        }
        titlesUnlocked[title] = true;
        MainGameCanvas.showMessage("获得称号：" + getTitleText(title, 0));
    }

    public static int countTrue(boolean[] flags) {
        int count = 0;

        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                count++;
            }
        }

        return count;
    }

    /**
     * count must equal countTrue(flags): if it is smaller, the write overruns result; if it is
     * larger, the unused tail stays 0.
     */
    public static int[] indicesOfTrue(int count, boolean[] flags) {
        int[] result = new int[count];
        int next = 0;

        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                result[next] = i;
                next++;
            }
        }

        return result;
    }

    /**
     * Fields are 0 name, 1 effect, 2 condition. Example: title 2, field 0 reads titleTexts[6],
     * "威猛悍将".
     */
    static String getTitleText(int title, int field) {
        return titleTexts[field + title * 3];
    }

    /**
     * Only fields 0 (max hp), 1 (attack) and 2 (defense) are read by the stat getters in this
     * class.
     */
    private static int getTitleBonus(int title, int field) {
        return title < 0 ? 0 : titleBonuses[field + title * 6];
    }

    /**
     * Level, bonuses, hp, mp, exp and money are reset; inventory, titles and currentTitle are left
     * alone. Example at level 1 with title 0: max hp is (1+1)*50 = 100 and max mp is 1*10+20 = 30.
     */
    static void resetPlayer() {
        money = 0;
        fill(level, 1);
        // Bonuses are cleared before hp and mp, because getMaxHp and getMaxMp add them.
        fill(statBonuses[0], 0);
        fill(statBonuses[1], 0);
        fill(statBonuses[2], 0);
        // hp is first filled with the max and then topped up again; restoreHp clamps it, so hp
        // ends exactly at getMaxHp(0).
        fill(hp, getMaxHp(0));
        restoreHp(0, getMaxHp(0));
        // mp starts at 0, and restoreMp raises it only as far as getMaxMp(0).
        fill(mp, 0);
        restoreMp(0, getMaxMp(0));
        fill(exp, 0);
    }

    private static void fill(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }

    public static String getItemName(int itemId) {
        // Two texts per item, so the name of item 12 is itemTexts[24] and its description is
        // itemTexts[25].
        return itemTexts[itemId << 1];
    }

    /**
     * Type codes in itemTable: 1 consumable (ids 0–5, 18, 19), 2 armour (6–8), 3 weapon (12–17), 4
     * boots (9–11).
     */
    static int getItemType(int itemId) {
        return itemId < 0 ? -1 : itemTable[itemId][8];
    }

    static int getItemTradable(int itemId) {
        return itemId < 0 ? -1 : itemTable[itemId][9];
    }

    private static int getItemHpRestore(int itemId) {
        return itemId < 0 ? -1 : itemTable[itemId][4];
    }

    private static int getItemMpRestore(int itemId) {
        return itemId < 0 ? -1 : itemTable[itemId][5];
    }

    private static int getItemAttack(int itemId) {
        return itemId < 0 ? -1 : itemTable[itemId][6];
    }

    private static int getItemDefense(int itemId) {
        return itemId < 0 ? -1 : itemTable[itemId][7];
    }

    /**
     * Weapons 13–17 hold -1 here, so getItemDescription leaves out their prices.
     */
    static int getItemBuyPrice(int itemId) {
        return itemId < 0 ? -1 : itemTable[itemId][2];
    }

    static int getItemSellPrice(int itemId) {
        return itemId < 0 ? -1 : itemTable[itemId][1];
    }

    // each upgrade level above 1 adds 5% plus 5
    private static int scaleByLevel(int value, int upgradeLevel) {
        // The table uses -1 for "no value", so such columns scale to 0 rather than a negative
        // bonus.
        if (value < 0) {
            return 0;
        }
        int base = Math.abs(value);
        // Integer division drops fractions at each step. Example: 10 at level 3 gives 10, then
        // 10+0+5 = 15, then 15+0+5 = 20. 150 at level 2 gives 150+7+5 = 162.
        if (upgradeLevel > 1) {
            int previous = scaleByLevel(base, upgradeLevel - 1);
            return previous + previous * 5 / 100 + 5;
        }
        return base;
    }

    /**
     * Only positive columns are printed. Restore amounts are unscaled, while attack and defense go
     * through scaleByLevel. Example: item 12 at level 1 gives "铁戟：等级1 ，攻击+10。购买价格：100，出售价格：50。"
     * and then its description.
     */
    static String getItemDescription(int itemId, int upgradeLevel) {
        if (itemId < 0) {
            return "无可用物品。";
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(itemTexts[itemId << 1] + "：");
            if (upgradeLevel > 0) {
                buffer.append("等级" + upgradeLevel + " ，");
            }

            if (getItemHpRestore(itemId) > 0) {
                buffer.append("体力恢复" + getItemHpRestore(itemId) + "。");
            }

            if (getItemMpRestore(itemId) > 0) {
                buffer.append("法力恢复" + getItemMpRestore(itemId) + "。");
            }

            if (getItemAttack(itemId) > 0) {
                buffer.append("攻击+" + scaleByLevel(getItemAttack(itemId), upgradeLevel) + "。");
            }

            if (getItemDefense(itemId) > 0) {
                buffer.append("防御+" + scaleByLevel(getItemDefense(itemId), upgradeLevel) + "。");
            }

            if (getItemBuyPrice(itemId) > 0) {
                buffer.append("购买价格：" + getItemBuyPrice(itemId) + "，");
            }

            if (getItemSellPrice(itemId) > 0) {
                buffer.append("出售价格：" + getItemSellPrice(itemId) + "。");
            }

            if (getItemTradable(itemId) == 0) {
                buffer.append("不可出售和购买。");
            }

            buffer.append(itemTexts[(itemId << 1) + 1]);
            return buffer.toString();
        }
    }

    /**
     * Returns the live array itself, so callers' writes change the inventory directly.
     */
    public static int[][] getInventory() {
        return inventory;
    }

    /**
     * Both [0] and [1] are set to -1: deleteSlot tests [0] for emptiness, while addItem tests [1].
     */
    public static void clearInventory() {
        for (int i = 0; i < inventory.length; i++) {
            inventory[i][0] = -1;
            inventory[i][1] = -1;
            inventory[i][2] = 0;
            inventory[i][3] = 0;
            inventory[i][4] = 0;
        }

    }

    /**
     * Builds a new array and does not assign it to inventory. Each of its 14 slots holds a
     * different item with count 1, state 1 and stored level 1; state 1 is not 2, so
     * findEquippedSlot counts none of them as equipped.
     */
    public static int[][] createDefaultInventory() {
        return new int[][] {
                { 0, 0, 1, 1, 1 },
                { 0, 1, 1, 1, 1 },
                { 0, 2, 1, 1, 1 },
                { 0, 3, 1, 1, 1 },
                { 0, 4, 1, 1, 1 },
                { 0, 5, 1, 1, 1 },
                { 0, 6, 1, 1, 1 },
                { 0, 7, 1, 1, 1 },
                { 0, 8, 1, 1, 1 },
                { 0, 9, 1, 1, 1 },
                { 0, 10, 1, 1, 1 },
                { 0, 11, 1, 1, 1 },
                { 0, 12, 1, 1, 1 },
                { 0, 18, 1, 1, 1 }
        };
    }

    /**
     * Stored levels start at 0, so they display one higher. Example: a new item reads level 1, and
     * after one upgradeSlot it reads 2, so a 10-attack weapon then gives scaleByLevel(10, 2) = 15.
     */
    public static int getSlotLevel(int slot) {
        return inventory[slot][4] == -1 ? 0 : inventory[slot][4] + 1;
    }

    public static void upgradeSlot(int slot) {
        // There is no upper limit; getUpgradeCost only prices the step.
        ++inventory[slot][4];
    }

    public static int getSlotItem(int slot) {
        return inventory[slot][1];
    }

    public static int getSlotState(int slot) {
        return inventory[slot][3];
    }

    public static int getSlotCount(int slot) {
        return inventory[slot][2];
    }

    /**
     * Returns the first slot holding item 18, or -1. The byte cast holds any of the 100 slot
     * indices.
     */
    public static byte findSpecialItemSlot() {
        for (int i = 0; i < inventory.length; i++) {
            if (inventory[i][1] == 18) {
                return (byte) i;
            }
        }

        return -1;
    }

    // mode 0 stacks onto an existing slot, mode 1 adds separate slots
    public static void addItem(int mode, int itemId, int count) {
        switch (mode) {
            case 0: {
                // The scan ends at the first slot that already holds itemId or at the first empty
                // slot. When used slots are packed at the front, as deleteSlot leaves them, an
                // existing stack is always found before an empty slot.
                int slot = 0;
                boolean found;
                while (true) {
                    if (slot >= inventory.length) {
                        // No slot holds itemId and none is empty: the units are dropped.
                        return;
                    }
                    if (inventory[slot][1] == itemId) {
                        slotIndex = slot;
                        found = true;
                        break;
                    }
                    if (inventory[slot][1] == -1) {
                        slotIndex = slot;
                        found = false;
                        break;
                    }
                    slot++;
                }

                if (found) {
                    inventory[slotIndex][2] += count;
                    slotIndex = -1;
                    return;
                }
                // The count is added to [2], which clearInventory and deleteSlot leave at 0 in
                // empty slots.
                inventory[slotIndex][0] = 0;
                inventory[slotIndex][1] = itemId;
                inventory[slotIndex][2] += count;
                inventory[slotIndex][3] = 0;
                inventory[slotIndex][4] = 0;
                slotIndex = -1;
                return;
            }
            case 1:
                // Each unit takes its own slot with count -1. When no slot is empty, the remaining
                // units are silently dropped.
                for (int added = 0; added < count; added++) {
                    for (int slot = 0; slot < inventory.length; slot++) {
                        if (inventory[slot][1] == -1) {
                            inventory[slot][0] = 0;
                            inventory[slot][1] = itemId;
                            inventory[slot][2] = -1;
                            inventory[slot][3] = 0;
                            inventory[slot][4] = 0;
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * For a consumable, the slot is removed once the count would fall to 0 or below: count 3 with
     * amount 3 deletes it. Any other type loses the whole slot whatever the amount.
     */
    static void removeItem(int slot, int amount) {
        if (getItemType(inventory[slot][1]) == 1) {
            if (inventory[slot][2] - amount > 0) {
                inventory[slot][2] -= amount;
            } else {
                deleteSlot(slot);
            }
        } else {
            deleteSlot(slot);
        }

    }

    // clears the slot and moves the remaining items to the front
    static void deleteSlot(int slot) {
        inventory[slot][0] = -1;
        inventory[slot][1] = -1;
        inventory[slot][2] = 0;
        inventory[slot][3] = 0;
        inventory[slot][4] = 0;
        // The buffer holds 100 rows, the same as inventory, so every kept slot fits.
        int[][] kept = new int[100][5];
        int keptCount = 0;

        for (int i = 0; i < inventory.length; ++i) {
            if (inventory[i][0] != -1) {
                kept[keptCount][0] = inventory[i][0];
                kept[keptCount][1] = inventory[i][1];
                kept[keptCount][2] = inventory[i][2];
                kept[keptCount][3] = inventory[i][3];
                kept[keptCount][4] = inventory[i][4];
                ++keptCount;
            }
        }

        // After compaction, each slot that sat after the removed one moves down by one index.
        clearInventory();

        for (int i = 0; i < keptCount; ++i) {
            for (int field = 0; field < inventory[0].length; ++field) {
                if (kept[i][0] != -1) {
                    inventory[i][field] = kept[i][field];
                }
            }
        }

    }

    // consumables are used up, everything else gets equipped
    static boolean useItem(int slot, int amount) {
        if (getItemType(inventory[slot][1]) == 1) {
            int current = slot;
            // Ids 0–2 restore mp from column 5 and ids 3–5 restore hp from column 4. Other
            // consumables, such as 18, are still counted down but restore nothing.
            switch (inventory[slot][1]) {
                case 0:
                case 1:
                case 2:
                    restoreMp(0, itemTable[inventory[current][1]][5]);
                    break;
                case 3:
                case 4:
                case 5:
                    restoreHp(0, itemTable[inventory[current][1]][4]);
                    break;
                default:
                    break;
            }

            if (inventory[slot][2] - 1 > 0) {
                inventory[slot][2]--;
                return true;
            }
            int usedItem = inventory[slot][1];
            deleteSlot(slot);
            // A deleted slot shifts the slot numbers after it, so the matching MainGameCanvas
            // shortcut is cleared: mp potions 0–2, hp potions 3–5.
            if (usedItem <= 2) {
                MainGameCanvas.mpShortcutSlot = -1;
            } else if (usedItem <= 5) {
                MainGameCanvas.hpShortcutSlot = -1;
            }

            return true;
        }

        // Every slot of the same type, including this one, is unequipped first, so at most one
        // item per type ends with state 2.
        for (int i = 0; i < inventory.length; ++i) {
            if (getItemType(inventory[slot][1]) == getItemType(inventory[i][1])) {
                inventory[i][2] = 0;
                inventory[i][3] = 0;
            }
        }

        inventory[slot][2] = 0;
        inventory[slot][3] = 2;
        if (getItemType(inventory[slot][1]) == 3) {
            // Weapon ids 12–17 map to weaponIndex 0–5.
            MainGameCanvas.weaponIndex = (byte) (inventory[slot][1] - 12);
            if (GameBase.enemies != null) {
                GameBase.enemies[0].setAction(0, 0);
            }
        }

        return false;
    }

    /**
     * Only types 2, 3 and 4 can match; any other type returns -1. Among matches, the first slot
     * with state 2 wins.
     */
    private static int findEquippedSlot(int type) {
        for (int i = 0; i < inventory.length; ++i) {
            switch (type) {
                case 2:
                    if (getItemType(inventory[i][1]) == 2 && inventory[i][3] == 2) {
                        return i;
                    }
                    break;
                case 3:
                    if (getItemType(inventory[i][1]) == 3 && inventory[i][3] == 2) {
                        return i;
                    }
                    break;
                case 4:
                    if (getItemType(inventory[i][1]) == 4 && inventory[i][3] == 2) {
                        return i;
                    }
                    break;
                default:
                    break;
            }
        }

        return -1;
    }

    /**
     * Non-armour rows hold -1 in column 7, and scaleByLevel turns that into 0.
     */
    private static int getSlotDefense(int slot) {
        if (slot == -1) {
            return 0;
        }
        return itemTable[inventory[slot][1]][7];
    }

    // category 0: consumables, 1: armour and boots, 2: weapons
    public static int countItemsOfCategory(int category, int[][] slots) {
        int count = 0;

        for (int i = 0; i < slots.length; ++i) {
            // Only slots whose [0] is 0 are counted, so slots emptied with -1 are skipped.
            if (slots[i][0] == 0) {
                if (category == 0) {
                    if (getItemType(slots[i][1]) == 1) {
                        ++count;
                    }
                } else if (category == 1) {
                    if (getItemType(slots[i][1]) == 2 || getItemType(slots[i][1]) == 4) {
                        ++count;
                    }
                } else if (category == 2) {
                    if (getItemType(slots[i][1]) == 3) {
                        ++count;
                    }
                }
            }
        }

        return count;
    }

    /**
     * count should come from countItemsOfCategory with the same category and slots, so that result
     * is filled exactly.
     */
    public static int[] listItemsOfCategory(int category, int count, int[][] slots) {
        int[] result = new int[count];
        int next = 0;

        for (int i = 0; i < slots.length; ++i) {
            if (slots[i][0] == 0) {
                if (category == 0) {
                    if (getItemType(slots[i][1]) == 1) {
                        result[next] = i;
                        ++next;
                    }
                } else if (category == 1) {
                    if (getItemType(slots[i][1]) == 2 || getItemType(slots[i][1]) == 4) {
                        result[next] = i;
                        ++next;
                    }
                } else if (category == 2) {
                    if (getItemType(slots[i][1]) == 3) {
                        result[next] = i;
                        ++next;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Thresholds test the running balance: 99990 plus 20 gives 100010 and unlocks title 5. Later
     * crossings are ignored by unlockTitle.
     */
    static void addMoney(int amount) {
        MainGameCanvas.showNotice("获得：金币 " + amount);
        money += amount;
        if (money >= 100000) {
            unlockTitle(5);
        }
        if (money >= 500000) {
            unlockTitle(8);
        }

    }

    /**
     * The balance is not checked here, so money can go negative; hasMoney is the separate test.
     */
    static void spendMoney(int amount) {
        money -= amount;
        spentMoney += amount;
        if (spentMoney >= 100000) {
            spentMoney = 0;
            unlockTitle(6);
        }

    }

    static boolean hasMoney(int amount) {
        return money >= amount;
    }

    private static int getEquippedLevel(int type) {
        // With nothing equipped the level is 0, and scaleByLevel then returns its value unchanged.
        return findEquippedSlot(type) == -1 ? 0 : getSlotLevel(findEquippedSlot(type));
    }

    static int getUpgradeCost(int upgradeLevel) {
        // 500 per level: level 1 costs 500 and level 3 costs 1500.
        return (upgradeLevel - 1) * 500 + 500;
    }

    /**
     * The index argument is not read; the single entry 0 is returned, as in the getters that
     * follow.
     */
    public static int getHp(int index) {
        return hp[0];
    }

    static int getExp(int index) {
        return exp[0];
    }

    static int getLevel(int index) {
        return level[0];
    }

    static void restoreHp(int index, int amount) {
        hp[0] += amount;
        if (hp[0] > getMaxHp(0)) {
            hp[0] = getMaxHp(0);
        }

    }

    static void damageHp(int index, int amount) {
        hp[0] -= amount;
        if (hp[0] < 0) {
            hp[0] = 0;
        }

    }

    static int getMp(int index) {
        return mp[0];
    }

    private static void restoreMp(int index, int amount) {
        mp[0] += amount;
        if (mp[0] > getMaxMp(0)) {
            mp[0] = getMaxMp(0);
        }

    }

    static void consumeMp(int index, int amount) {
        // Stages whose id divided by 100 is 2 or less cost no mp. If mp is below amount, nothing
        // is deducted and the caller is not told.
        if (GameBase.stageId / 100 <= 2) {
            return;
        }
        if (mp[0] >= amount) {
            mp[0] -= amount;
        }

    }

    /**
     * Example at level 1: getLevelOffset gives 10 and getDoubleLevelOffset also gives 2+8 = 10;
     * from level 2 on they differ.
     */
    static int getLevelOffset(int index) {
        return level[0] + 9;
    }

    static int getDoubleLevelOffset(int index) {
        return (level[0] << 1) + 8;
    }

    static int getExpToNextLevel(int index) {
        // Level 1 needs 100 exp and level 5 needs 5*5*10+90 = 340.
        return level[index] * level[index] * 10 + 90;
    }

    /**
     * Stage group 1 never levels up. The surplus exp carries over and hp and mp refill to the new
     * maxima. The recursion handles several levels at once: level 1 with 250 exp becomes level 2
     * with 150, then level 3 with 20, because level 2 needs 130.
     */
    private static void checkLevelUp(int index) {
        if (GameBase.stageId / 100 == 1) {
            return;
        }
        if (exp[index] >= getExpToNextLevel(index)) {
            exp[index] = exp[index] - getExpToNextLevel(index);
            level[index]++;
            hp[index] = getMaxHp(index);
            mp[index] = getMaxMp(index);
            // The effect uses enemies[18] positioned at enemies[0], so that array must exist
            // outside the three excluded stages.
            if (GameBase.stageId != 403 && GameBase.stageId != 603 && GameBase.stageId != 702) {
                GameBase.enemies[18].flags[3] = true;
                GameBase.enemies[18].posX = GameBase.enemies[0].posX;
                GameBase.enemies[18].posY = GameBase.enemies[0].posY;
                MainGameCanvas.levelUpVisible = true;
                MainGameCanvas.levelUpPending = true;
                MainGameCanvas.startEffect(25);
            }

            checkLevelUp(index);
        }

    }

    static int getMaxHp(int index) {
        int base = 0;
        switch (index) {
            case 0:
                base = (level[index] + 1) * 50;
                break;
            default:
                break;
        }

        // Example: level 1 with title 3, whose field 0 is 100, gives 100+100 = 200 before
        // statBonuses.
        return base + getTitleBonus(currentTitle, 0) + statBonuses[index][0];
    }

    static int getMaxMp(int index) {
        int base = 0;
        switch (index) {
            case 0:
                base = level[index] * 10 + 20;
                break;
            default:
                break;
        }

        // Unlike max hp, no title bonus is added.
        return base + statBonuses[index][1];
    }

    static int getAttack(int index) {
        int base = 0;
        switch (index) {
            case 0:
                base = (level[index] << 1) + 38;
                break;
            default:
                break;
        }

        int weaponSlot = findEquippedSlot(3);
        int weaponAttack = weaponSlot == -1 ? 0 : itemTable[inventory[weaponSlot][1]][6];
        // Example: level 1 with item 12 equipped at stored level 0 (displayed 1) and title 0 gives
        // 40+10 = 50.
        return base + scaleByLevel(weaponAttack, getEquippedLevel(3)) + getTitleBonus(currentTitle, 1) + statBonuses[index][2];
    }

    // attack doubled when the roll hits the critical chance
    static int rollDamage(int index) {
        // The index argument is not read; row 0 is used throughout.
        int attack = getAttack(0);
        int roll = RandomUtil.nextInt(100);
        int row = 0;
        int base = 0;
        switch (row) {
            case 0:
                base = level[row];
                break;
            default:
                break;
        }

        // Critical chance is the level plus statBonuses[0][4], capped at 100. At level 5 with no
        // bonus, a roll of 5 or less doubles the attack.
        int criticalChance = base + statBonuses[row][4];
        if (criticalChance > 100) {
            criticalChance = 100;
        }

        return attack * (roll <= criticalChance ? 2 : 1);
    }

    static int getDefense(int index) {
        int row = 0;
        int base = 0;
        switch (row) {
            case 0:
                base = level[row] << 1;
                break;
            default:
                break;
        }

        // Armour (type 2) and boots (type 4) each scale by their own upgrade level. Example: level
        // 1 wearing item 6 at displayed level 1 gives 2+15 = 17.
        return base + scaleByLevel(getSlotDefense(findEquippedSlot(2)), getEquippedLevel(2))
                + scaleByLevel(getSlotDefense(findEquippedSlot(4)), getEquippedLevel(4))
                + getTitleBonus(currentTitle, 2) + statBonuses[0][3];
    }

    static int getEnemyMaxHp(int enemyLevel, boolean flag) {
        // The flag argument is not read here. Level 2 gives 4*210+190 = 1030.
        return enemyLevel * enemyLevel * 210 + 190;
    }

    static int getEnemyPower(int enemyLevel, boolean flag) {
        return enemyLevel * 9 * enemyLevel + 1;
    }

    static int getEnemyArmor(int enemyLevel, boolean flag) {
        int value = 0;
        if (flag) {
            value = enemyLevel * 3 + 30;
        }
        return value;
    }

    static void grantKillExp(int enemyLevel, boolean flag) {
        // Level 2 gives (60+20)/5+28 = 44 exp.
        addExp((enemyLevel * enemyLevel * 15 + 20) / 5 + 28);
    }

    static int getEnemyGold(int enemyLevel, boolean flag) {
        return enemyLevel * 5;
    }

    static void addExp(int amount) {
        // The notice is shown even when stage group 1 grants nothing. At level 50, exp is pinned
        // to the next threshold and the amount is discarded.
        MainGameCanvas.showNotice("获得：经验 " + amount);
        if (GameBase.stageId / 100 != 1) {
            if (level[0] >= 50) {
                exp[0] = getExpToNextLevel(0);
                return;
            }
            exp[0] += amount;
            checkLevelUp(0);
        }

    }

    public GameData() {
    }

    static {
        String[] tips = new String[] { "按3键可使用连环刺。", "把药品装备到快捷键上，按*键便可使用", "穿高级装备，可提高防御", "秘籍中可进入随身商店购买所需物品",
                "秘籍可以替换称号，提高自身属性", "秘籍中可以查看小地图", "升级武器，所向披靡", "行走在地图中要小心机关车的出现" };
        cursorIndices = new int[] { 0, -1, -1, -1 };
        labelPositions = new int[][] { { 44, 224 }, { 207, 224 }, { 109, 172 }, { 204, 36 } };
        iconPositions = new int[][] { { 9, 224 }, { 174, 224 }, { 74, 172 }, { 168, 38 } };
        sparkSlots = new int[] { 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
        sparkActions = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        stateCounter = 0;
        spentMoney = 0;
        eventCounter = 0;
        // Nine titles: titleTexts has 27 entries (3 each) and bonuses has 54 (6 each).
        boolean[] unlocked = new boolean[9];
        unlocked[0] = true;
        titlesUnlocked = unlocked;
        titleTexts = new String[] { "空称号    ", "", "", "战神        ", "攻击力+10",
                "连击数达到30连。", "威猛悍将", "攻击力+30",
                "击杀敌人数量达到100。", "游戏达人",
                "血量上限+100", "Boss站级别为S。", "饮血狂人",
                "攻击敌人时能吸收对敌人造成伤害的20%",
                "完成一次BOSS战斗的即时按键。",
                "富可敌国", "防御力+20",
                "金钱数量到达10万。", "商店会员",
                "购买任何商品全部9折",
                "通过交易消费10万。", "机关高手",
                "装备后攻击1下路障便可拆毁",
                "拆除5个路障获得。", "不差钱    ", "防御力+30",
                "金币数量达到50万。" };
        // Index = title*6 + field. For example, 18 is title 3's max hp (100), and 32 and 50 are
        // the defense of titles 5 and 8 (20 and 30). Values in fields 3–5, such as 27, 40 and 47,
        // are not read by the stat getters.
        short[] bonuses = new short[54];
        bonuses[7] = 10;
        bonuses[13] = 30;
        bonuses[18] = 100;
        bonuses[27] = 20;
        bonuses[32] = 20;
        bonuses[40] = 80;
        bonuses[47] = 100;
        bonuses[50] = 30;
        titleBonuses = bonuses;
        currentTitle = 0;
        // Fresh rows are all zero, which reads as item 0 rather than empty; clearInventory sets
        // the -1 markers.
        inventory = new int[100][5];
        // per item: [0] id, [1] sell price, [2] buy price, [3] unused, [4] hp restore, [5] mp restore,
        // [6] attack, [7] defense, [8] type, [9] tradable flag
        itemTable = new int[][] { { 0, 15, 30, -1, -1, 20, -1, -1, 1, -1 },
                { 1, 75, 150, -1, -1, 110, -1, -1, 1, -1 }, { 2, 125, 250, -1, -1, 220, -1, -1, 1, -1 },
                { 3, 12, 25, -1, 50, -1, -1, -1, 1, -1 }, { 4, 50, 100, -1, 200, -1, -1, -1, 1, -1 },
                { 5, 100, 200, -1, 500, -1, -1, -1, 1, -1 }, { 6, 100, 200, -1, -1, -1, -1, 15, 2, -1 },
                { 7, 250, 500, -1, -1, -1, -1, 30, 2, -1 }, { 8, 625, 1250, -1, -1, -1, -1, 70, 2, -1 },
                { 9, 75, 150, -1, -1, -1, -1, 5, 4, -1 }, { 10, 175, 350, -1, -1, -1, -1, 15, 4, -1 },
                { 11, 525, 1050, -1, -1, -1, -1, 50, 4, -1 }, { 12, 50, 100, -1, -1, -1, 10, -1, 3, -1 },
                { 13, -1, -1, -1, -1, -1, 150, -1, 3, -1 }, { 14, -1, -1, -1, -1, -1, 300, -1, 3, -1 },
                { 15, -1, -1, -1, -1, -1, 450, -1, 3, -1 }, { 16, -1, -1, -1, -1, -1, 600, -1, 3, -1 },
                { 17, -1, -1, -1, -1, -1, 1000, -1, 3, -1 }, { 18, 500, 1000, -1, -1, -1, -1, -1, 1, -1 },
                { 19, 500, 1000, -1, -1, -1, -1, -1, 1, -1 } };
        itemTexts = new String[] { "初级法药",
                "特效药水，恢复人物少量法力值。",
                "中级法药",
                "魔力药水，恢复人物较多法力值。",
                "高级法药",
                "超级药水，恢复人物大量法力值。",
                "初级血药",
                "跌打药水，恢复人物少量HP。",
                "中级血药",
                "神奇药水，恢复人物较多HP。",
                "高级血药",
                "万能药水，恢复人物大量HP。", "藤甲",
                "用树藤编制的藤甲，能有效的防止兵器刺入，但很怕火。",
                "仁王战甲",
                "玄铁打造的战斗铠甲，能够减少任何攻击受到的伤害，但铠甲本身很重。",
                "霸王战甲",
                "穿上这样的铠甲，往前冲就可以了。",
                "战靴", "布制长靴，穿上感觉很舒服。",
                "仁王战靴",
                "玄铁打造的战斗长靴，虽然很重，但可以抵挡敌人偷袭。",
                "霸王战靴",
                "这种鞋配上霸王战甲，不多说，前进即可。",
                "铁戟", "一把生了绣的普通战戟。",
                "银光戟",
                "纯银制造，周身散出白光，光芒耀眼。",
                "月牙戟",
                "武器头部形状类似月牙，颜色显蓝。",
                "黄金戟",
                "顶端兵器全部用黄金打造。不可出售。",
                "青龙戟",
                "顶端有单月牙，红缨顺儿。不可出售。",
                "方天画戟",
                "长戟，在戟杆一端装有金属枪尖，一侧有月牙形利刃通过两枚小枝与枪尖相连。不可出售。",
                "聚灵石", "能够吸收灵气的远古神石。" };
        slotIndex = -1;
        money = 0;
        // One entry each; the getters above always use index 0.
        hp = new int[1];
        mp = new int[1];
        exp = new int[1];
        spareValue = 0;
        level = new int[1];
        // Rows 0–2 are reset by resetPlayer; only the first six columns exist, and column 4 is the
        // critical chance.
        statBonuses = new int[3][6];
        modeFlag = 1;
    }
}
